package LANTANIX.core;
public class AuditLogin extends AbstractBean {}
