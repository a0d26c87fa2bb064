package LANTANIX.core;
public class Newsletter extends AbstractBean {}
