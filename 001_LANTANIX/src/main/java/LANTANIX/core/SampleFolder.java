package LANTANIX.core;
public class SampleFolder extends AbstractBean {}
