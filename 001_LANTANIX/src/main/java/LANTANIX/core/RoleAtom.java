package LANTANIX.core;
public class RoleAtom extends AbstractBean {}
