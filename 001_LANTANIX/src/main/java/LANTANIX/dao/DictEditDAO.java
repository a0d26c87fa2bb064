package LANTANIX.dao;
public class DictEditDAO {}
