package LANTANIX.core;
public class EverydayView extends AbstractBean {}
