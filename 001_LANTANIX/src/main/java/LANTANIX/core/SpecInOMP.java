package LANTANIX.core;
public class SpecInOMP extends AbstractBean {}
