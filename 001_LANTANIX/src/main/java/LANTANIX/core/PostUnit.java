package LANTANIX.core;
public class PostUnit extends AbstractBean {}
