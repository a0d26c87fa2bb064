package LANTANIX.core;
public class Audit extends AbstractBean {}
