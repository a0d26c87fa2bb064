package LANTANIX.dao;
public class DBF_Table {}
