/*
 * Lists pairs of operator accounts returned by TestsDAO.getDuplicateUsers, flattened into
 * DuplicateUser rows for the page. Each link opens one account of a pair: it reloads that user by
 * id through UserDAO, puts it in UserModel with a return label, and navigates to the user page.
 * Page title and header path are static, unlike in the sibling controllers.
 */
package LANTANIX.controllers.tests;

import LANTANIX.core.User;
import LANTANIX.dao.TestsDAO;
import LANTANIX.dao.UserDAO;
import LANTANIX.dao.UserModel;
import LANTANIX.zk.MainLayoutComposer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

/**
 * Диагностика учетных записей операторов (пользователей)
 */
@Scope("idspace")
@Controller
@AppliedTo("opersDiagWin")
public class OpersDiagController 
{
	@Resource
	private Window opersDiagWin;
	@Resource
	private TestsDAO testsDAO;
	@Resource
	private UserModel userModel;
	@Resource
	private UserDAO userDAO;
	
	private final static String pageName = "Диагностика учетных записей операторов системы (пользователей).";
	
	public static String getPageName() {
		return pageName;
	}

	private final static String fileName = "components/header.zul";
	
	public static String getFileName()
	{
		return fileName;
	}
	
	/**
	 * This is a non-static inner class, so each instance is tied to a controller instance. It
	 * holds only strings copied from the two users.
	 */
	public class DuplicateUser
	{
		private String login;			
		private String fio1;
		private String fio2;
		private String id1;
		private String id2;
		
		public String getLogin() {
			return login;
		}
		public void setLogin(String login) {
			this.login = login;
		}
		public String getFio1() {
			return fio1;
		}
		public void setFio1(String fio1) {
			this.fio1 = fio1;
		}
		public String getFio2() {
			return fio2;
		}
		public void setFio2(String fio2) {
			this.fio2 = fio2;
		}
		public String getId1() {
			return id1;
		}
		public void setId1(String id1) {
			this.id1 = id1;
		}
		public String getId2() {
			return id2;
		}
		public void setId2(String id2) {
			this.id2 = id2;
		}
	}
	
	private AnnotateDataBinder binder;
	
	@AfterCompose
	public void afterCompose()
	{	
		binder = new AnnotateDataBinder( opersDiagWin );
		
		binder.loadAll();
	}
	
	public List<DuplicateUser> getAll()
	{
		// The list is rebuilt from the DAO on every call; nothing is cached between binder loads.
		List<DuplicateUser> ret = new ArrayList<DuplicateUser>();
		List<Object> dups = testsDAO.getDuplicateUsers();
		if ( dups != null )
		{
			for ( Object obj : dups )
			{
				// Each row is an Object[] holding two User objects. The login shown is taken from
				// the first one only.
				Object[] d = (Object[])obj;
				DuplicateUser u = new DuplicateUser();
				User u1 = (User)d[0];
				User u2 = (User)d[1];
				u.setLogin( u1.getLogin() );
				u.setFio1( u1.getFio() );
				u.setId1( u1.getId() );
				u.setFio2( u2.getFio() );
				u.setId2( u2.getId() );
				ret.add(u);
			}
		}
		return ret;
	}
	
	public Boolean getEmpty()
	{
		// This calls getAll, so checking for emptiness runs the duplicate query again.
		if ( getAll().size() == 0 ) return true;
		return false;
	}

	public void onClick$go1( ForwardEvent fe )
	{
		Component target = fe.getOrigin().getTarget();
		String id = (String)target.getAttribute("userId");
		// The user is fetched again by id rather than taken from the list, so the user page gets a
		// freshly loaded object.
		userModel.setSelectedUser( userDAO.reload(id) );
		userModel.setReturnLabel( "opersDiag" );
		MainLayoutComposer.goTo("oneUser");
	}
	
	/**
	 * This uses the same steps as go1; only the clicked component differs, the one for the second
	 * account of the pair.
	 */
	public void onClick$go2( ForwardEvent fe )
	{
		Component target = fe.getOrigin().getTarget();
		String id = (String)target.getAttribute("userId");
		userModel.setSelectedUser( userDAO.reload(id) );
		userModel.setReturnLabel( "opersDiag" );
		MainLayoutComposer.goTo("oneUser");
	}
}
