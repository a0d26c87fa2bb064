package LANTANIX.core;
public class AField extends AbstractBean {}
