package LANTANIX.core;
public class DictUnit extends AbstractBean {}
