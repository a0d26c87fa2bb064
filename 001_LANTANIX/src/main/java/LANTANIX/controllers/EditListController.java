/*
 * Applies one bulk edit to many InfoCard records, using one or more uploaded text files that list
 * card numbers line by line. The binder created in afterCompose is needed by onUpload$loadId,
 * which first calls saveAll to pull nameField, newValue and newDate from the form. It then looks
 * up each line through crimeAccountDAO, writes the field chosen by the nameField code onto every
 * match and saves it through importsDAO. Lines with no match are listed back to the user through
 * InfoController, and the form is reset.
 */
package LANTANIX.controllers;

import LANTANIX.controllers.components.InfoController;
import LANTANIX.core.InfoCard;
import LANTANIX.dao.CrimeAccountDAO;
import LANTANIX.dao.ImportsDAO;
import LANTANIX.dao.SessionUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.zkoss.spring.context.annotation.AfterCompose;
import org.zkoss.spring.context.annotation.AppliedTo;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

@Scope("idspace")
@Controller
@AppliedTo("editListWin")
public class EditListController {

	@Resource
	private Window editListWin;
	@Resource
	private Listbox namesList;

	@Resource
	private CrimeAccountDAO crimeAccountDAO;
	@Resource
	private ImportsDAO importsDAO;
	@Resource
	private SessionUser sessionUser;


	private static final String pageName = "Редактирование списка ИК.";

	private static final String fileName = "components/header.zul";
	public String getPageName() {
		return pageName;
	}

	public String getFileName() {
		return fileName;
	}

	private AnnotateDataBinder binder;

	private String nameField;

	public String getNameField() {
		return nameField;
	}
	public void setNameField(String nameField) {
		this.nameField = nameField;
	}

	private String newValue;

	public String getNewValue() {
		return newValue;
	}
	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	private Date newDate;

	public Date getNewDate() {
		return newDate;
	}
	public void setNewDate(Date newDate) {
		this.newDate = newDate;
	}

	/**
	 * Binds the whole window, so the getters and setters below feed the form and the upload
	 * handler can read it back.
	 */
	@AfterCompose
	public void afterCompose() {
		binder = new AnnotateDataBinder(editListWin);
		binder.loadAll();
	}

	/**
	 * getIsText and getIsDate are exact opposites: selected index 3 shows the date input, and any
	 * other index, including none selected, shows the text input.
	 */
	public Boolean getIsText() {
		if (namesList.getSelectedIndex() != 3) {
			return true;
		}
		return false;
	}

	public Boolean getIsDate() {
		if (namesList.getSelectedIndex() == 3) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false only when the department code is "07", the group code is null and an entry
	 * past index 0 is selected.
	 */
	public Boolean getValid() {
		if (!"07".equals(sessionUser.getUser().getDepartmentCode())) {
			return true;
		}
		if (sessionUser.getUser().getGroupCode() != null) {
			return true;
		}
		// что-то выбрали для заполнения 
		if (namesList.getSelectedIndex() > 0) {
			return false;
		}
		return true;
	}

	public void onUpload$loadId(UploadEvent e) {
		binder.saveAll();
		String value = "";
		if (newValue != null) {
			value = newValue.trim();
		}
		if ("01".equals(nameField) || "02".equals(nameField)) {
			// For codes "01" and "02" the stored value gets a flag prefix, so "  abc " becomes
			// "Yabc", while empty or null input becomes "N".
			value = (value.length() > 0 ? "Y" : "N") + value;
		}
		Reader isr;
		BufferedReader reader;
		String line;
		List<InfoCard> lst;
		InfoCard ik;
		int idx;
		String sr;
		List<String> badList = new ArrayList<String>();

		for (Media media: e.getMedias()) {
			try {
				if (media.isBinary()) {
					isr = new InputStreamReader(media.getStreamData(), "UTF-8");
				}
				else {
					isr = media.getReaderData(); 
				}
				reader = new BufferedReader(isr);
				while ((line = reader.readLine()) != null) {
					if ((line = line.trim()).length() > 0) {
						// A leading "7800" is dropped before lookup, so "7800123-45" is searched
						// as "123-45".
						if (line.startsWith("7800")) {
							line = line.substring(4);
						}
						lst = crimeAccountDAO.getDactIKbyNumber(line);
						if (lst == null || lst.isEmpty()) {
							// If the plain lookup fails, the part after the last hyphen is padded
							// to 6 digits and searched again, so "12-5" becomes "12-000005". A
							// line with no hyphen gives idx 0 and is not retried.
							idx = line.lastIndexOf("-") + 1;
							if (idx > 0) {
								// номер после последнего дефиса дополняется нулями до 6 знаков
								sr = line.substring(idx);
								while (sr.length() < 6) {
									sr = "0" + sr;
								}
								line = line.substring(0, idx) + sr;
								lst = crimeAccountDAO.getDactIKbyNumber(line);
							}
						}
						if (lst != null && !lst.isEmpty()) {
							// Every card matching the number is updated and saved. A nameField
							// outside "01" to "04" saves the cards unchanged.
							for (InfoCard _ik :lst) {
								ik = _ik; 
								if ("01".equals(nameField)) {
									ik.setGiacpFIO(value);
								}
								else if ("02".equals(nameField)) {
									ik.setGiacpRegNum(value);
								}
								else if ("03".equals(nameField)) {
									ik.setUnregDate(newDate);
								}
								else if ("04".equals(nameField)) {
									ik.setUnregReason(newValue.trim());
								}
								importsDAO.save(ik);
							}
						}
						else {
							// When padding was tried, the padded form is what gets reported.
							badList.add(line);
						}
					}
				}
				reader.close();
				isr.close();
			} catch (IOException e1) {
				// An IO error ends that file only: lines already handled stay saved, and the loop
				// moves on to the next media.
				e1.printStackTrace();
			}
		}
		if (badList.isEmpty()) {
			InfoController.view(editListWin, "Все ИК из списка найдены.");
		}
		else {
			// Two header lines are put at the front of the list before it is shown.
			badList.add(0, "Не найдены следующие ИК:");
			badList.add(1, "");
			InfoController.view(editListWin, badList);
		}
		// The form is reset to code "00" and an empty value, and loadAll pushes that back to the
		// UI.
		nameField = "00";
		newValue = "";
		binder.loadAll();
	}

}
