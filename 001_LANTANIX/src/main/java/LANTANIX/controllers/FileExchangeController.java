/*
 * Lists, uploads, downloads, moves and deletes files in a per-department folder on the server's
 * disk, whose full path is always the stored root value plus departmentCode plus "/" plus addPath.
 * afterCompose chooses which AField key holds the root and reads the upload limit, so it must run
 * before getFiles or any upload builds a path. Department events set departmentCode and reset
 * addPath; the navigation handlers (fileButton, back, begin) only rewrite addPath. The delete and
 * move handlers store the chosen entry in the shared field file, which the YesNo confirmation
 * later deletes. After each change the binder returned by CommonModel.loadAll is kept for the next
 * reload.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.DepartOnlyController;
import LANTANIX.controllers.components.YesNoController;
import LANTANIX.controllers.forms.MoveFileController;
import LANTANIX.core.AField;
import LANTANIX.core.DictUnit;
import LANTANIX.dao.AFieldDAO;
import LANTANIX.dao.CommonModel;
import LANTANIX.dao.DictionariesDAO;
import LANTANIX.dao.SessionUser;
import LANTANIX.dao.UserModel;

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
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("fileExchangeWin")
public class FileExchangeController {

	
	@Resource
	private Window fileExchangeWin;
	@Resource
	private Textbox path;
	@Resource
	private Textbox nameDir;
	@Resource
	private AFieldDAO aFieldDAO;
	@Resource
	private UserModel userModel;
	@Resource
	private SessionUser sessionUser;

	
	private static final String servPath = "FOR_FILEEXCHANGE_PATH";
	private static final String unixPath = "UNIX_FILEEXCHANGE_PATH";
	
	private static final String pageName = "Файлы отдела.";
	private static final String fileName = "components/header.zul";
	
	private AnnotateDataBinder binder;
	private Window header;
	private String departmentCode;
	
	// Параметр пути обмена
	public AField aField = new AField();
	// Текущий подкаталог внутри папки отдела
	public String addPath = "";
	
	private File file;
	private long max_upload = 0L;				// Максимальный размер загружаемого файла в чарах
	
	/**
	 * Заглавие этой формы.
	 */
	public String getPageName(){
		String ret = pageName;
		// Appends the dictionary value for the department code, e.g. the base title plus " " plus
		// the region name plus ".".
		if(departmentCode != null)
			ret += " " + DictionariesDAO.getValue("Regions-EKC", departmentCode).getValue() + "." ;
		return ret;
	}
	
	/**
	 * Имя файла заголовка этой формы.
	 */
	public String getFileName(){
		return fileName;
	}
	/**
	 * Вспомогательный класс для хранения параметров файла, с виртуальным флагом соответствия стандартной раскладке.
	 */
	public class Meta{
		private File file;
		private FileTime ft;
		private Boolean noStandart; 
		/**
		 * noStandart is true for every plain file; a directory gets true only when the session
		 * user is an admin and the directory is not named "Поступления".
		 */
		Meta(File file){
			this.file = file;
			if(!file.isDirectory())
				this.noStandart = true;
			else
				this.noStandart = !"Поступления".equals(file.getName()) && sessionUser.getUser().getIsAdmin(); 
			Path path = null;
			BasicFileAttributes attrs;
			path = Paths.get(file.getAbsolutePath());
			// The creation time is read through NIO attributes; if reading fails, ft stays null
			// and the entry sorts below dated entries of the same kind.
			try {
				attrs = Files.readAttributes(path, BasicFileAttributes.class);
				ft = attrs.creationTime();
			} catch (IOException e) {
				ft = null;
			}
		}
		public File getFile() {
			return file;
		}
		public void setFile(File file) {
			this.file = file;
		}
		public FileTime getFt() {
			return ft;
		}
		public void setFt(FileTime ft) {
			this.ft = ft;
		}
		public Boolean getNoStandart() {
			return noStandart;
		}
		public void setNoStandart(Boolean noStandart) {
			this.noStandart = noStandart;
		}
		/**
		 * Относительное сравнение модификаций.
		 * @param another - этот экземпляр меньше, когда создан раньше.
		 * @return  - -1 этот меньше чем another
		 *  		-  0 одновременность
		 *  		-  1 этот больше another
		 *  	сначала папки, потом по дате.
		 */
		public int compare(Meta another){
			// Any directory ranks above any file, whatever their times; among entries of the same
			// kind, a null time ranks lowest and otherwise the earlier creation time is smaller.
			if(this.file.isDirectory() && !another.getFile().isDirectory()) return 1;
			if(!this.file.isDirectory() && another.getFile().isDirectory()) return -1;
			if(this.ft == null && another.getFt() == null) return 0;
			if(this.ft == null) return -1;
			if(another.getFt() == null) return 1;
			
			return this.ft.compareTo(another.getFt());
		}
		
		/**
		 * Словесное выражение типа (папка или файл)
		 */
		public String getTypeText(){
			if(this.file.isDirectory()) return "Папка"; else return "Файл";
		}
		/**
		 * Длина.
		 * @return для ПАПКИ -  оон пересчитает ее СОСТАВ, а для ФАЙЛА   дает размерность
		 */
		public String getLength(){
			// For a directory this counts its direct entries, shown as "< n шт. >", and not their
			// sizes; for a file it gives the length in bytes.
			if(this.file.isDirectory()) return "< " + this.file.list().length + " шт. >";
			else return "" + this.file.length();
		}
		
		public String getTypeStyle(){
			if(this.file.isDirectory()) return "font-weight: bold; color: blue;"; else return "color: black;";
		}
		public String getCreateDate(){
			if(ft == null) return "";
			// Relies on FileTime.toString starting with an ISO date, so "yyyy-MM-dd..." is
			// reordered into "dd.MM.yyyy".
			String[] p = ft.toString().substring(0,10).split("-");
			return p[2] + "."  + p[1] + "."  + p[0];
		}
		
	}
	

	public void onHeaderDefined(Event e){
		if(e.getData() instanceof Window) header = (Window) e.getData();
	}

	public void onCreate(CreateEvent e){
		DepartOnlyController.view(fileExchangeWin, userModel);
		// The header window is known only if onHeaderDefined has already delivered it; otherwise
		// the title is not pushed.
		if(header != null) Events.sendEvent("onTitleChange", header, getPageName());
	}
	
	public void onDepartmentChange(Event e){
		// Clears the remembered department and group before reopening the chooser, so the current
		// departmentCode is what it starts from.
		userModel.setLastDepartment(null);
		userModel.setLastGroup(null);
		DepartOnlyController.view(fileExchangeWin, departmentCode, userModel.getCurrentUser());
	}
	
	public void onDepartment(Event e){
		// Null data keeps the current department and subfolder but still refreshes the title and
		// the view.
		if(e.getData() != null){
			DictUnit du = (DictUnit) e.getData();
			departmentCode = du.getUnitCode();
			addPath = "";
		}
		if(header != null) Events.sendEvent("onTitleChange", header, getPageName());
		binder =  CommonModel.loadAll(binder, fileExchangeWin);
		fileExchangeWin.invalidate();
	}
	
	public String getDepartmentCode(){
		return departmentCode;
	}
	public void setDepartmentCode(String departmentCode){
		this.departmentCode = departmentCode;
	}
	
	@AfterCompose
	public void afterCompose(){
			String path = ProgramsController.class.getResource("/config/datasource.properties").getPath();
			// k > 0 sends the root lookup to the servPath key; a path with no colon, or one
			// starting with a colon, uses unixPath.
			int k = path.indexOf(":"); // двоеточие в пути ресурса: сервер под Windows
			if (k > 0){
				aField = aFieldDAO.getAField(servPath, servPath, servPath);
				// A missing record is replaced by an unsaved AField with an empty root; it is
				// stored only when savePath is clicked.
				if(aField == null){
					aField = new AField();
					aField.setTable(servPath);
					aField.setRecordId(servPath);
					aField.setName(servPath);
					aField.setValue("");					
				}
			}else{
				aField = aFieldDAO.getAField(unixPath, unixPath, unixPath);
				if(aField == null){
					aField = new AField();
					aField.setTable(unixPath);
					aField.setRecordId(unixPath);
					aField.setName(unixPath);
					aField.setValue("");					
				}
			}
		//Макс. загружаемый файл.
			AField maxField = aFieldDAO.getAField("MAXIMAL", "UPLOAD", "MEGABYTES");
			// The stored value is in megabytes and becomes bytes, e.g. the default 30 gives
			// 31457280; a non-numeric value makes Long.valueOf throw NumberFormatException.
			max_upload = maxField == null ? 30L :  Long.valueOf(maxField.getValue());
			max_upload *= (1024L * 1024L);
	}
	
	
	public List<Meta> getFiles(){
		List<Meta> ret = new ArrayList<Meta>();
		File dir = new File(aField.getValue() + departmentCode + "/" + addPath);
		if(dir.exists() && dir.isDirectory()){
			// Each direct entry of the current folder is wrapped in Meta; subfolders are not
			// walked.
			for(File file : dir.listFiles()){
				ret.add(new Meta(file));
			}
			if(ret.size() > 1){
				Meta tmp;
				// Adjacent entries are swapped while the earlier one compares lower, and passes
				// repeat until one makes no swap, giving folders first and then newest first.
				// Example: [older file, folder] compares -1, so they swap into [folder, older
				// file].
				do{
					tmp = null;	 
					for(int i = 1;i < ret.size(); i++){
						if((ret.get(i-1)).compare(ret.get(i)) < 0){
							tmp = ret.get(i);
							ret.remove(i);
							ret.add(i-1, tmp);
						}
					}
				}while(tmp != null);
			}
		}else
			dir.mkdir(); // На создание никаких сообщений. Если прав нет, будет пустой корзинка.
		return ret;
	}
	
	public void onClick$savePath(Event e){
		binder.saveComponent(path);
		// A trailing "/" is added so that concatenating the root with departmentCode yields a
		// separator, e.g. "/data" becomes "/data/".
		if(aField.getValue() == null) aField.setValue("");
		else if(!aField.getValue().endsWith("/")) aField.setValue(aField.getValue() + "/");
		
		aFieldDAO.save(aField);
		binder =  CommonModel.loadAll(binder, fileExchangeWin);
	}
	
	public void onClick$move(Event e){
		// Clicks on list rows arrive forwarded; the original event's target carries the File in
		// its "file" attribute.
		if(e instanceof ForwardEvent) e = ((ForwardEvent) e).getOrigin();
		file = (File) e.getTarget().getAttribute("file");
		if(file != null)
			MoveFileController.view(fileExchangeWin, file, departmentCode, aField.getValue());
	}
	
	public void onMoved(){
		binder =  CommonModel.loadAll(binder, fileExchangeWin);
	}
	
	public void onClick$del(Event e){
		if(e instanceof ForwardEvent) e = ((ForwardEvent) e).getOrigin();
		file = (File) e.getTarget().getAttribute("file");
		// The chosen entry is kept in file so that onYesNo_Ok knows what to delete after
		// confirmation.
		if(file != null){
			if(file.isDirectory())
				YesNoController.view(fileExchangeWin, "Запрошено удаление папки из хранилища файлов отдела. Должна быть пуста.",
						"Нет, оставить папку.", "Да, удалить папку.");
			else
				YesNoController.view(fileExchangeWin, "Запрошено удаление файла из хранилища файлов отдела!",
					"Нет, оставить файл.", "Да, удалить файл.");
		}
	}
	
	public void onYesNo_Ok(){
		file.delete(); // Непустая папка не удаляется.
		// The reload happens whatever delete returned, so an entry that stays is simply listed
		// again.
		binder =  CommonModel.loadAll(binder, fileExchangeWin);
	}
	
	public void onUpload$fuId(UploadEvent e){
		Media[] medias = e.getMedias();
        for(Media media : medias){
        	// Only the last component of the client's file name is kept, so a name with
        	// directories lands directly in the current folder.
        	String mediaName = new File(media.getName()).getName();

        	try {
        		if (media.isBinary()) {
                    InputStream bais = media.getStreamData();
    				FileOutputStream fos = new FileOutputStream(aField.getValue() + departmentCode + "/" + addPath + mediaName);
    				int b;
    				long count = 0;
    				// Bytes are copied one at a time and counted; the first byte past max_upload
    				// closes both streams, deletes the partial file and throws. With a 30 MB
    				// limit, byte 31457281 triggers this.
    				while((b =bais.read()) >= 0){
    					fos.write(b);
    					count++;
    					if(count > max_upload){
    						fos.close();
    						bais.close();
    						file = new File(aField.getValue() + departmentCode + "/" + addPath + mediaName);
    						file.delete();
    						// WrongValueException is not an IOException, so it leaves the loop
    						// over medias: later files in the same upload are skipped and the view
    						// is not reloaded here.
    						throw new WrongValueException("Загружаемый файл слишком велик!");
    					}
    				}
    				fos.close();
    				bais.close();
        		}else{
        			Reader reader = media.getReaderData();
        			FileWriter writer = new FileWriter(aField.getValue() + departmentCode + "/" + addPath + mediaName);
        			int b;
        			long count = 0;
        			// The text branch counts characters, not bytes, so the limit is compared
        			// against the character count.
        			while((b =reader.read()) >= 0){
        				writer.write(b);
        				count++;
    					if(count > max_upload){
    						writer.close();
    						reader.close();
    						file = new File(aField.getValue() + departmentCode + "/" + addPath + mediaName);
    						file.delete();
    						throw new WrongValueException("Загружаемый файл слишком велик!");
    					}
        			}
        			writer.close();
        			reader.close();
        		}
            } catch (IOException ee) {
                ee.printStackTrace();
            }
        }
		fileExchangeWin.invalidate();
        binder =  CommonModel.loadAll(binder, fileExchangeWin);
	}

	public void onClick$fileButton(ForwardEvent fe){
		Component target = fe.getOrigin().getTarget();
		File file =(File) target.getAttribute("file"); 
		// A folder is entered by appending its name and "/" to addPath; a file is sent to the
		// browser with its name encoded as a UTF-8 Q-word and no content type given.
		if(file.isDirectory()){
			addPath += file.getName() + "/";
			fileExchangeWin.invalidate();
	    	binder =  CommonModel.loadAll(binder, fileExchangeWin);
		}else{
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
	
	public void onClick$createDir(){
		if(nameDir.getText() != null && nameDir.getText().trim().length() > 0){
			File dir = new File(aField.getValue() + departmentCode + "/" + addPath);
			if(dir != null && dir.exists() && dir.isDirectory()){
				// Any ".." segment, split on "/" or "\", is refused so the new folder stays under
				// the current one.
				for(String seg : nameDir.getText().trim().split("[/\\\\]")) {
					if(seg.trim().equals("..")) throw new WrongValueException(nameDir, "Недопустимое имя папки.");
				}
				dir = new File(dir, nameDir.getText().trim());
				// mkdir creates one level, so a name like "a/b" succeeds only when "a" already
				// exists in the current folder.
				dir.mkdir();
		    	fileExchangeWin.invalidate();
		    	binder =  CommonModel.loadAll(binder, fileExchangeWin);			
			}else
				throw new WrongValueException(path, "Не найден директорий: " + aField.getValue() +  departmentCode + "/" + addPath);
		}else{
			throw new WrongValueException(nameDir, "Папка должна быть названа.");
		}
	}
	
	public void onClick$begin(){
		addPath = "";
    	fileExchangeWin.invalidate();
    	binder =  CommonModel.loadAll(binder, fileExchangeWin);

	}
	
	public Boolean getPathEmpty(){
		if(addPath.length() <= 0) return true; else return false;
	}
	
	public void onClick$back(){
		// Empty segments are dropped and the last one removed, e.g. "a/b/" gives ["a","b"] and
		// then "a/"; at the root addPath stays "".
		String[] parts = addPath.split("/");
		List<String> np = new ArrayList<String>();
		for(String p : parts)
			if(p.trim().length() > 0) np.add(p);

		addPath = "";
		for(int i = 0; i < np.size()-1;i++)
			addPath += np.get(i) + "/";
		
    	fileExchangeWin.invalidate();
    	binder =  CommonModel.loadAll(binder, fileExchangeWin);
	}
	
}
