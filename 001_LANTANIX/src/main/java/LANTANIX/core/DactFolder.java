package LANTANIX.core;
public class DactFolder extends AbstractBean {}
