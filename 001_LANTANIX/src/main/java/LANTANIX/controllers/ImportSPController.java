/*
 * ZK window controller that lets users view, clear and run an external import, working with a log
 * file and a batch script in one configurable directory. Window, textbox and session user are
 * injected, and afterCompose binds the window. view copies the log into the textbox, clear deletes
 * it, and start runs _.bat and waits for it to exit. Only department "07" may clear or start.
 */
package LANTANIX.controllers;

import LANTANIX.dao.SessionUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("importSPwin")
public class ImportSPController {

	@Resource
	private Window importSPwin;
	@Resource
	private Textbox buffer;
	@Resource
	private SessionUser sessionUser;

	private static final String pageName = "Импорт портретов и фотографий из системы 'Каскад'.";
	private static final String fileName = "components/header.zul";
	
	// Папка программы импорта 'Каскад': настройка kaskad.dir (на этой машине stubs/kaskad)
	private static final String path_DIR = System.getProperty("kaskad.dir", "C:/PortretXML");
	private static final String path_LOG = path_DIR + "/log.txt";
	
	private AnnotateDataBinder binder;
	
	public String getPageName() {
		return pageName;
	}
	public String getFileName() {
		return fileName;
	}
	@AfterCompose
	public void afterCompose() {
		binder = new AnnotateDataBinder(importSPwin);
		binder.loadAll();
	}
	/**
	 * If no log exists, the textbox is emptied rather than left stale.
	 */
	public void onClick$view() {
		File sour = new File (path_LOG);
		if(!sour.exists())
			buffer.setText("");
		else {
			try {
				FileInputStream reader = new FileInputStream(sour);
				// The buffer is sized from the file length and decoded with the platform default
				// charset.
				byte[] buf = new byte[(int)sour.length()];
				reader.read(buf);
				reader.close();
				buffer.setText(new String(buf));
			} catch (IOException ee) {
				ee.printStackTrace();
			}
		}
	}
	public void onClick$clear() {
		// Доступно только отделу с кодом "07"
		if(!"07".equals(sessionUser.getUser().getDepartmentCode()))
			throw new WrongValueException("Доступно только сотрудникам 4-го отдела!");
		File sour = new File (path_LOG);
		// The delete result is not checked, and the textbox is emptied anyway.
		if(sour.exists())
			sour.delete();
		buffer.setText("");
	}
	public void onClick$start() {
		// Доступно только отделу с кодом "07"
		if(!"07".equals(sessionUser.getUser().getDepartmentCode()))
			throw new WrongValueException("Доступно только сотрудникам 4-го отдела!");
		try {
			// вывод программы идёт в консоль сервера, иначе заполненный канал останавливает её
			Process p = new ProcessBuilder(path_DIR + "/_.bat").redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
			// Blocks the event handler until the script finishes, and failures are only printed.
			p.waitFor(); 
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
}
