/*
 * Moves one file or folder out of a department's storage into another department's "Поступления"
 * folder under a base storage directory. view passes the source file, the source department code
 * and the base path; afterCompose reads them, resolves the source department in the "Regions-EKC"
 * dictionary and loads the bindings. The target list leaves out the source department. On OK the
 * chosen target is saved, with the first listed department used if none was picked. The
 * destination path is then built, creating any missing folders, and Files.move runs. Only after a
 * successful move is the parent sent onMoved and the window closed; failures surface as
 * WrongValueException.
 */
package LANTANIX.controllers.forms;

import LANTANIX.core.DictUnit;
import LANTANIX.dao.DictionariesDAO;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("moveFileWin")
public class MoveFileController {

	@Resource private Window moveFileWin;
	
	private AnnotateDataBinder binder;
	
	/**
	 * file, fromDep and basePath are set once in afterCompose; the binder writes toDep when OK
	 * saves.
	 */
	private File file;
	private DictUnit fromDep;
	private DictUnit toDep;
	private String basePath;
	
	@AfterCompose
	public void afterCompose() {
		file = (File) Executions.getCurrent().getArg().get("source");
		String dCode = (String) Executions.getCurrent().getArg().get("depart");
		// getDeparts compares against this entry's code, so the lookup must find the source
		// department.
		fromDep = DictionariesDAO.getValue("Regions-EKC", dCode);
		basePath = (String) Executions.getCurrent().getArg().get("basePath");
		binder = new AnnotateDataBinder(moveFileWin);
		binder.loadAll();
	}
	
	/**
	 * The title reflects whether the source is a directory, with a generic title when no file was
	 * passed.
	 */
	public String getTitle() {
		if (file != null) return 
				(file.isDirectory()) ? "Пересылка папки с содержимым" : "Пересылка файла";
		return "Пересылка";
	}
	
	public String getType() {
		if (file != null) return (file.isDirectory()) ? "Переслать папку:" : "Переслать файл:";
		return "нечего отсылать";
	}
	
	public File getFile() { return file; }
	
	public DictUnit getFrom() { return fromDep; }

	public DictUnit getToDep() { return toDep; }
	public void setToDep(DictUnit toDep) { this.toDep = toDep; }

	/**
	 * Every department except the source: for codes A, B and C with source B, the result is A and
	 * C.
	 */
	public List<DictUnit> getDeparts() {
		List<DictUnit> list = DictionariesDAO.getValues("Regions-EKC");
		List<DictUnit> ret = new ArrayList<>();
		for (DictUnit du : list)
			if (!du.getUnitCode().equals(fromDep.getUnitCode()))
				ret.add(du);
		return ret;
	}
	
	public void onClick$cancel() { moveFileWin.detach(); }

	@SuppressWarnings("unchecked")
	public void onClick$ok() {
		binder.saveAll();
		// With no selection, or with an entry that has no code, the target falls back to the first
		// department in the filtered list.
		if (toDep == null || toDep.getUnitCode() == null) toDep = (DictUnit) getDeparts().get(0);
		// Both branches make the same Files.move call and differ only in their error message.
		if (file.isDirectory()) moveFolder();
		else moveFile();
		// Reached only when the move did not throw.
		Events.sendEvent("onMoved", moveFileWin.getParent(), null);
		moveFileWin.detach();
	}

	private void moveFolder() {
		Path toPath = getDestinationPath();
		try {
			// With no copy options, Files.move throws FileAlreadyExistsException, an IOException,
			// when the target name already exists.
			Files.move(Paths.get(file.getAbsolutePath()), toPath);
		} catch (IOException e) {
			e.printStackTrace();
			throw new WrongValueException("Не удалось переслать папку: " + e.getMessage());
		}
	}

	private void moveFile() {
		Path toPath = getDestinationPath();
		try {
			Files.move(Paths.get(file.getAbsolutePath()), toPath);
		} catch (IOException e) {
			e.printStackTrace();
			throw new WrongValueException("Не удалось переслать файл: " + e.getMessage());
		}
	}

	private Path getDestinationPath() {
		// Builds basePath/<target code>/Поступления/<source name>; for example, base /store,
		// target X and file a.pdf give /store/X/Поступления/a.pdf.
		File dest = new File(basePath);
		if (dest != null && dest.exists() && dest.isDirectory()) {
			dest = new File(dest, toDep.getUnitCode());
			// mkdir creates a single level, which works because the parent was checked or created
			// just before; its result is not checked, so a failure shows up later as a move error.
			if (!dest.exists() || !dest.isDirectory())	dest.mkdir();
			dest = new File(dest, "Поступления");
			if (!dest.exists() || !dest.isDirectory()) dest.mkdir();
			dest = new File(dest, file.getName());
		} else {
			// A missing base directory aborts the move before any folder is created.
			throw new WrongValueException("Базовый директорий файлового хранилища не найден!");
		}
		return Paths.get(dest.getAbsolutePath());
	}

	/**
	 * Keys must match those read in afterCompose.
	 */
	public static void view(Window parent, File file, String dCode, String basePath) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("source", file);
		params.put("depart", dCode);
		params.put("basePath", basePath);
		Window d = (Window)Executions.createComponents("forms/moveFile.zul", parent, params);
		d.doHighlighted();
	}

}
