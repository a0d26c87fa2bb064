package LANTANIX.core;
public class RevelationCP extends AbstractBean {}
