/*
 * Holds the logged-in user for one session. getUser looks the login up from the Spring Security
 * context stored in the ZK session and, on the first match, opens an audit record with the remote
 * host and HTTP session id. logout closes that record and redirects to the Spring Security logout
 * URL.
 */
package LANTANIX.dao;

import LANTANIX.core.AuditLogin;
import LANTANIX.core.User;

import javax.servlet.http.HttpSession;

import org.springframework.context.annotation.Scope;
import org.springframework.security.context.SecurityContext;
import org.springframework.stereotype.Component;
import org.zkoss.spring.SpringUtil;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Session;

@Scope("session")
@Component("user")
public class SessionUser {
	
	private User user;
	private AuditLogin audit;
	
	private UserDAO userDAO = (UserDAO)SpringUtil.getBean("userDAO");

	public User getUser() {
		// The lookup repeats on each call until a user is found, and it needs a current ZK
		// execution.
		if (user ==null) {
			Session session =Executions.getCurrent().getDesktop().getSession();
	        SecurityContext context = (SecurityContext) session.getAttribute("SPRING_SECURITY_CONTEXT");
	        if (context !=null) {
	        	String login =context.getAuthentication().getName();
				user =userDAO.findByLogin(login);
				if (user !=null){
					HttpSession http =(HttpSession)session.getNativeSession();
	   	        	audit =userDAO.startAudit(user, session.getRemoteHost(), http.getId());
	   	        }
	        }
        }
        return user;
    }

	public void logout(){
		userDAO.stopAudit(audit);
		Executions.sendRedirect("j_spring_security_logout");
	}
	
	/**
	 * Logs out only when getUser has already started an audit.
	 */
	public void logoutIfNeed(){
		if (audit !=null){
			logout();
		}
	}

}
