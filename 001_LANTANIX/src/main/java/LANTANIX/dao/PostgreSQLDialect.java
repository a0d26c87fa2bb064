package LANTANIX.dao;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.type.Type;

/**
 * PostgreSQL for the Oracle-flavoured HQL: TO_CHAR is always given a date, also when that date
 * is a bound parameter, which PostgreSQL alone cannot tell from the other to_char forms;
 * Oracle's SYSDATE (always written TO_CHAR(SYSDATE, ...)) is PostgreSQL's localtimestamp.
 */
public class PostgreSQLDialect extends org.hibernate.dialect.PostgreSQLDialect {

	public PostgreSQLDialect() {
		registerFunction("to_char", new SQLFunctionTemplate(Hibernate.STRING, "to_char(cast(?1 as timestamp), ?2)") {
			@Override
			public String render(Type argumentType, List args, SessionFactoryImplementor factory) {
				List<Object> a = new ArrayList<Object>(args);
				if (!a.isEmpty() && "SYSDATE".equalsIgnoreCase(String.valueOf(a.get(0))))
					a.set(0, "localtimestamp");
				return super.render(argumentType, a, factory);
			}
		});
	}
}
