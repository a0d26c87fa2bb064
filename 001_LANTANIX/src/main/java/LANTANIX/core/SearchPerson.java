package LANTANIX.core;
public class SearchPerson extends AbstractBean {}
