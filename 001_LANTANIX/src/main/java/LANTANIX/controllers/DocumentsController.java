/*
 * Browses a server directory of shared documents. The base directory comes from a stored AField
 * setting, and addPath holds the subfolder path below it. The listing is built from Meta wrappers,
 * sorted with folders ahead of files. Handlers enter folders, go back to the parent or the root,
 * download files, upload files, create folders, and delete an entry after a yes/no confirmation.
 * The selected entry is kept in a field between onClick$del and onYesNo_Ok. Every change
 * invalidates the window and reloads bindings so getFiles runs again.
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.mail.internet.MimeUtility;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("documentsWin")
public class DocumentsController {
	@Resource
	private Window documentsWin;
	@Resource
	private Textbox path;
	@Resource
	private Textbox nameDir;
	@Resource
	private AFieldDAO aFieldDAO;
	@Resource
	private SessionUser sessionUser;
	/**
	 * Key naming the AField that holds the base directory when afterCompose sees a drive-letter
	 * style path.
	 */
	private static final String servPath = "FOR_SERVER_PATH";
	/**
	 * Key naming the AField that holds the base directory otherwise.
	 */
	private static final String unixPath = "UNIX_SERVER_PATH";
	private static final String pageName = "Общие документы.";
	private static final String fileName = "components/header.zul";
	private AnnotateDataBinder binder;
	/**
	 * Setting whose value is the base directory; it is bound to the path textbox and is given a
	 * trailing slash on save.
	 */
	public AField aField;
	/**
	 * Subfolder path relative to the base. It is empty at the root, and each entered segment ends
	 * with "/".
	 */
	public String addPath;
	/**
	 * Entry awaiting delete confirmation.
	 */
	private File file;

	public String getPageName() {
		return pageName;
	}

	public String getFileName() {
		return fileName;
	}

	public DocumentsController() {
		aField = new AField();
		addPath = "";
	}

	/**
	 * Wraps a file with its creation time for sorting and for the display getters.
	 */
	public class Meta {
		private File file;
		private FileTime ft;
		/**
		 * If the attributes cannot be read, the creation time stays null; compare ranks null times
		 * lower, and getCreateDate shows an empty string.
		 */
		Meta(final File file) {
			this.file = file;
			Path path = Paths.get(file.getAbsolutePath());
			BasicFileAttributes attrs;
			try {
				attrs = Files.readAttributes(path, BasicFileAttributes.class);
				this.ft = attrs.creationTime();
			} catch (IOException e) {
				this.ft = null;
			}
		}
		public File getFile() { return file; }
		public void setFile(File file) { this.file = file; }
		public FileTime getFt() { return ft; }
		public void setFt(FileTime ft) { this.ft = ft; }
		/**
		 * A positive result means this entry ranks higher. A folder outranks a file; within the
		 * same kind, a known time outranks a null one, and a later time outranks an earlier one.
		 */
		public int compare(Meta another) {
			if(file.isDirectory() && !another.getFile().isDirectory()) return 1;
			else if(!file.isDirectory() && another.getFile().isDirectory()) return -1;
			else if(ft == null && another.getFt() == null) return 0;
			else if(ft == null) return -1;
			else if(another.getFt() == null) return 1;
			else return ft.compareTo(another.getFt());
		}
		public String getTypeText() {
			if(file.isDirectory()) return "Папка";
			else return "Документ";
		}
		public String getLength() {
			if(file.isDirectory()) return "";
			else return String.valueOf(file.length());
		}
		public String getTypeStyle() {
			if(file.isDirectory())
				return "font-weight: bold; color: blue;";
			else return "color: black;";
		}
		public String getCreateDate() {
			if(ft == null) return "";
			else {
				// The first ten characters of the ISO-8601 text are year-month-day; splitting on
				// "-" and reversing them gives day.month.year.
				String[] p=ft.toString().substring(0, 10).split("-");
				return p[2]+"."+p[1]+"."+p[0];
			}
		}
	}

	@AfterCompose
	public void afterCompose() {
		// Locates the classpath config file only to inspect the form of its path.
		String path = ProgramsController.class.getResource("/config/datasource.properties").getPath();
		int k = path.indexOf(":");
		// A colon past the first character, as a drive letter produces in a file URL path, selects
		// the FOR_SERVER_PATH setting. A missing setting is replaced by a new one with an empty
		// value, and that is saved only via onClick$savePath.
		if(k > 0) {
			aField = aFieldDAO.getAField(servPath, servPath, servPath);
			if(aField == null) {
				aField = new AField();
				aField.setTable(servPath);
				aField.setRecordId(servPath);
				aField.setName(servPath);
				aField.setValue("");
			}
		} else {
			aField = aFieldDAO.getAField(unixPath, unixPath, unixPath);
			if(aField == null) {
				aField = new AField();
				aField.setTable(unixPath);
				aField.setRecordId(unixPath);
				aField.setName(unixPath);
				aField.setValue("");
			}
		}
		binder = new AnnotateDataBinder(documentsWin);
		binder.loadAll();
	}

	public List<Meta> getFiles() {
		List<Meta> ret = new ArrayList<Meta>();
		// Base and subpath are concatenated directly, which relies on both ending in "/" as
		// savePath and the folder handlers ensure.
		File dir = new File(aField.getValue() + addPath);
		if(dir != null && dir.exists() && dir.isDirectory()) {
			for(File file : dir.listFiles()) {
				ret.add(new Meta(file));
			}
		} else {
			throw new WrongValueException(path, "Не найден директорий: " + aField.getValue() + addPath);
		}
		// bubble sort: folders first, then newest first
		if(ret.size() > 1) {
			Meta tmp;
			do {
				tmp = null;
				for(int i=1; i<ret.size(); i++) {
					// A pair is swapped when the earlier entry ranks lower. tmp stays null only
					// after a pass with no swap, which ends the loop. For example, a file followed
					// by a folder compares as -1, so the folder moves ahead.
					if(ret.get(i-1).compare(ret.get(i)) < 0) {
						tmp = ret.get(i);
						ret.remove(i);
						ret.add(i-1, tmp);
					}
				}
			} while(tmp != null);
		}
		return ret;
	}

	/**
	 * Writes the textbox into aField before normalizing: null becomes empty, and a non-empty value
	 * gets a trailing "/". Empty text is given "/".
	 */
	public void onClick$savePath(Event e) {
		binder.saveComponent(path);
		if(aField.getValue() == null) aField.setValue("");
		else if(!aField.getValue().endsWith("/")) aField.setValue(aField.getValue() + "/");
		aFieldDAO.save(aField);
		binder.loadAll();
	}

	public void onClick$del(Event e) {
		// The click arrives forwarded from a row control, so the originating event is unwrapped to
		// reach the button carrying the "file" attribute.
		if (e instanceof ForwardEvent) {
			e = ((ForwardEvent) e).getOrigin();
		}
		file = (File) e.getTarget().getAttribute("file");
		if(file != null) {
			if(file.isDirectory()) {
				YesNoController.view(documentsWin,
					"Запрошено удаление папки из каталога общего доступа. Должна быть пуста.",
					"Нет, оставить папку.", "Да, удалить папку.");
			} else {
				YesNoController.view(documentsWin,
					"Запрошено удаление документа из каталога общего доступа!",
					"Нет, оставить документ.", "Да, удалить документ.");
			}
		}
	}

	/**
	 * Deletes the entry chosen in onClick$del. File.delete does not remove a folder that still has
	 * contents, which is why the folder prompt asks for an empty one.
	 */
	public void onYesNo_Ok() {
		file.delete();
		binder.loadAll();
	}

	/**
	 * Writes each uploaded item into the current folder. An IOException is printed, and the loop
	 * goes on with the next item.
	 */
	public void onUpload$fuId(UploadEvent e) {
		Media[] medias = e.getMedias();
		for(Media media : medias) {
			try {
				if(media.isBinary()) {
					InputStream bais = media.getStreamData();
					// Taking getName of the client-supplied name keeps only its last path element,
					// so the file lands directly in the current folder.
					FileOutputStream fos = new FileOutputStream(aField.getValue()+addPath+new File(media.getName()).getName());
					int b;
					while ((b = bais.read()) >= 0)
						fos.write(b);
					fos.close();
					bais.close();
				} else {
					Reader reader = media.getReaderData();
					FileWriter writer = new FileWriter(aField.getValue()+addPath+new File(media.getName()).getName());
					int b;
					while ((b = reader.read()) >= 0)
						writer.write(b);
					writer.close();
					reader.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		documentsWin.invalidate();
		binder.loadAll();
	}

	public void onClick$fileButton(ForwardEvent fe) {
		Component target = (Component) fe.getOrigin().getTarget();
		File file = (File) target.getAttribute("file");
		// A folder click descends by appending its name. A file click streams it to the browser,
		// with the file name Q-encoded as UTF-8 and no content type given.
		if(file.isDirectory()) {
			addPath += file.getName() + "/";
			documentsWin.invalidate();
			binder.loadAll();
		} else {
			try {
				FileInputStream is = new FileInputStream(file);
				Filedownload.save(is, null, MimeUtility.encodeText(file.getName(), "utf-8", "Q"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rejects a blank name and any ".." segment split on "/" or "\", then creates the folder under
	 * the current one. mkdir makes only the last level, so a name containing a separator needs its
	 * parents to exist.
	 */
	public void onClick$createDir() {
		if(nameDir.getText() == null || nameDir.getText().trim().length() <= 0) {
			throw new WrongValueException(nameDir, "Папка должна быть названа.");
		}
		File dir = new File(aField.getValue() + addPath);
		if(dir != null && dir.exists() && dir.isDirectory()) {
			for(String seg : nameDir.getText().trim().split("[/\\\\]")) {
				if(seg.trim().equals("..")) throw new WrongValueException(nameDir, "Недопустимое имя папки.");
			}
			dir = new File(dir, nameDir.getText().trim());
			dir.mkdir();
		} else {
			throw new WrongValueException(path, "Не найден директорий: " + aField.getValue() + addPath);
		}
		documentsWin.invalidate();
		binder.loadAll();
	}

	/**
	 * Reports whether the user holds the atomSaverDocs role.
	 */
	public Boolean getIsSaver() {
		return sessionUser.getUser().isInRole("atomSaverDocs");
	}

	/**
	 * True at the base directory, where there is no parent to go back to.
	 */
	public Boolean getPathEmpty() {
		if(addPath.length() <= 0) return true;
		else return false;
	}

	public void onClick$begin() {
		addPath = "";
		documentsWin.invalidate();
		binder.loadAll();
	}

	/**
	 * Rebuilds addPath without its last segment. For "a/b/", the non-empty parts are a and b, and
	 * the result is "a/". At the root it stays empty.
	 */
	public void onClick$back() {
		String[] parts = addPath.split("/");
		List<String> np = new ArrayList<String>();
		for(String p : parts) if(p.trim().length() > 0) np.add(p);
		addPath = "";
		for(int i=0; i<np.size()-1; i++) addPath += np.get(i) + "/";
		documentsWin.invalidate();
		binder.loadAll();
	}
}
