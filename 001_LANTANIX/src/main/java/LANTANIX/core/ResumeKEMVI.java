package LANTANIX.core;
public class ResumeKEMVI extends AbstractBean {}
