package LANTANIX.core;
public class AuditDisplayName extends AbstractBean {}
