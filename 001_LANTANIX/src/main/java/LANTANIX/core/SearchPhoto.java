package LANTANIX.core;
public class SearchPhoto extends AbstractBean {}
