package LANTANIX.dao;

import org.hibernate.Hibernate;
import org.hibernate.dialect.function.SQLFunctionTemplate;

/**
 * PostgreSQL for the Oracle-flavoured HQL: TO_CHAR is always given a date, also when that date
 * is a bound parameter, which PostgreSQL alone cannot tell from the other to_char forms.
 */
public class PostgreSQLDialect extends org.hibernate.dialect.PostgreSQLDialect {

	public PostgreSQLDialect() {
		registerFunction("to_char", new SQLFunctionTemplate(Hibernate.STRING, "to_char(cast(?1 as timestamp), ?2)"));
	}
}
