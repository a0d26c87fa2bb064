package LANTANIX.core;
public class CreateData extends AbstractBean {}
