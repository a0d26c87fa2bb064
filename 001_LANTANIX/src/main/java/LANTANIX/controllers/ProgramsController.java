/*
 * Manages a server directory of shared programs: where it is, what it lists, uploads into it,
 * downloads from it, and deletions after a prompt. The directory path is a single AField.
 * afterCompose loads it under a server or a unix key and then binds the window. Every file
 * operation builds its path by appending a file name to that value, so savePath makes sure the
 * value ends in "/".
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.YesNoController;
import LANTANIX.core.AField;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.SessionUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import javax.annotation.Resource;
import javax.mail.internet.MimeUtility;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace") 
@Controller
@AppliedTo("programsWin")
public class ProgramsController {

	@Resource private Window programsWin;
	@Resource private Textbox path;
    @Resource private AFieldDAO aFieldDAO;
    @Resource private SessionUser sessionUser;
    private static final String servPath = "FOR_PROGRAMS_PATH";
    private static final String unixPath = "UNIX_PROGRAMS_PATH";
	private static final String pageName = "Рекомендуемые программы.";
	private static final String fileName = "components/header.zul";
	private AnnotateDataBinder binder;
    /**
     * Holds the directory path; table, record id and name all use the same key.
     */
    public AField aField = new AField();
    private File file;

	public String getPageName() {return pageName;}

	public String getFileName() {return fileName;}
	
	@AfterCompose
	public void afterCompose() {
		// The colon test selects the key: a path like "/C:/app/config/datasource.properties" gives
		// k=2, which uses servPath; a path with no colon gives -1, which uses unixPath.
		String path = ProgramsController.class.getResource("/config/datasource.properties").getPath();
		int k = path.indexOf(":");
		if (k > 0) {
			aField = aFieldDAO.getAField(servPath, servPath, servPath);
			// With no stored row, a blank AField is created; it is only persisted when savePath
			// runs.
			if (aField == null) {
				aField = new AField();
				aField.setTable(servPath);
				aField.setRecordId(servPath);
				aField.setName(servPath);
				aField.setValue("");
			}
		} else {
			aField = aFieldDAO.getAField(unixPath, unixPath, unixPath);
			if (aField == null) {
				aField = new AField();
				aField.setTable(unixPath);
				aField.setRecordId(unixPath);
				aField.setName(unixPath);
				aField.setValue("");
			}
		}
		binder = new AnnotateDataBinder(programsWin);
		binder.loadAll();
	}

	/**
	 * Returns null when the value does not name an existing directory.
	 */
	public File[] getFiles() {
		File dir = new File(aField.getValue());
		if (dir.exists() && dir.isDirectory())
			return dir.listFiles();
		return null;
	}

	public void onClick$savePath(Event e) {
		binder.saveComponent(path);
		// A trailing slash is appended so names can be concatenated directly: "/opt/progs" becomes
		// "/opt/progs/", and null becomes "".
		if (aField.getValue() == null)
			aField.setValue("");
		else if(!aField.getValue().endsWith("/"))
			aField.setValue(aField.getValue() + "/");
		aFieldDAO.save(aField);
		binder.loadAll();
	}
	
	public void onClick$del(Event e) {
		// Unwraps the forwarded event to reach the clicked component that carries the "file"
		// attribute.
		if (e instanceof ForwardEvent) {
			e = ((ForwardEvent)e).getOrigin();
		}
		// The file is kept in a field so onYesNo_Ok can delete it after the dialog.
		file = (File)e.getTarget().getAttribute("file");
		if (file != null)
			YesNoController.view(programsWin, "Запрошено удаление программы из каталога общего доступа!", "Нет, оставить программу.", "Да, удалить программу.");
	}
	
	public void onYesNo_Ok() {
		file.delete();
		binder.loadAll();
	}

	public void onUpload$fuId(UploadEvent e) {
		Media[] medias = e.getMedias();
		InputStream bais;
		FileOutputStream fos;
		Reader reader;
		FileWriter writer;
		int b;
		for (Media media:medias) {
			try {
				if (media.isBinary()) {
					bais = media.getStreamData();
					// getName() drops any directory part of the uploaded name, so the file lands
					// directly in the configured directory.
					fos = new FileOutputStream (aField.getValue() + new File(media.getName()).getName());
					while ((b = bais.read()) >= 0) {
						fos.write(b);
					}
					fos.close();
					bais.close();
				} else {
					reader = media.getReaderData();
					writer = new FileWriter(aField.getValue() + new File(media.getName()).getName());
					while ((b = reader.read()) >= 0) {
						writer.write(b);
					}
					writer.close();
					reader.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		programsWin.invalidate();
		binder.loadAll();
	}

	public void onClick$fileButton(ForwardEvent fe) {
		Component target = fe.getOrigin().getTarget();
		File file = (File)target.getAttribute("file");
		try {
			FileInputStream is = new FileInputStream(file);
			// The name is MIME-encoded as UTF-8 "Q" text so that non-ASCII file names survive the
			// download header.
			Filedownload.save(is, null, MimeUtility.encodeText(file.getName(), "utf-8", "Q"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True when the current user holds the "atomSaverProgs" role.
	 */
	public Boolean getIsSaver() {
		return sessionUser.getUser().isInRole("atomSaverProgs");
	}
}
