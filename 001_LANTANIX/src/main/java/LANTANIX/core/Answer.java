package LANTANIX.core;
public class Answer extends AbstractBean {}
