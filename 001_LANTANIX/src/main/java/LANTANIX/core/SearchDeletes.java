package LANTANIX.core;
public class SearchDeletes extends AbstractBean {}
