package LANTANIX.dao;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.dialect.PostgreSQLDialect;
import org.hibernate.dialect.function.StandardSQLFunction;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

/**
 * PostgreSQL for the Oracle-flavoured HQL: Oracle's SYSDATE (always written TO_CHAR(SYSDATE, ...)) is PostgreSQL's localtimestamp.
 */
public class PostgreSQLOracleDialect extends PostgreSQLDialect {

	public PostgreSQLOracleDialect() {
		super();
		registerFunction("to_char", new StandardSQLFunction("to_char", StandardBasicTypes.STRING) {
			@Override
			public String render(Type firstArgumentType, List arguments, SessionFactoryImplementor factory) {
				List<Object> args = new ArrayList<Object>(arguments);
				if (!args.isEmpty() && "SYSDATE".equalsIgnoreCase(String.valueOf(args.get(0))))
					args.set(0, "localtimestamp");
				return super.render(firstArgumentType, args, factory);
			}
		});
	}
}
