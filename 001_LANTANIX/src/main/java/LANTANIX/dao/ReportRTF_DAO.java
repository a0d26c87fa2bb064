/*
 * Builds downloadable RTF reports from template files. A template is read as text and cut at
 * paired STARTSCANn/STOPSCANn markers, and each piece is filled by swapping placeholder words for
 * values taken from a Person or a Crime. showPersonLinks and showCrimeLinks walk the selected
 * record's related data through the injected DAO and models, collect the distinct linked persons
 * or crimes, and emit the text between the markers once per item. getTrio, append, getValue,
 * replaceAll and reCode do the text work, and download sends the finished buffer to the browser.
 */
package LANTANIX.dao;

import LANTANIX.core.Crime;
import LANTANIX.core.Dactocard;
import LANTANIX.core.InfoCard;
import LANTANIX.core.Person;
import LANTANIX.core.Photo;
import LANTANIX.core.Revelation;
import LANTANIX.core.RevelationCP;
import LANTANIX.core.Sample;
import LANTANIX.core.SubjectPortret;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.zkoss.zul.Filedownload;

/**
 * Session scope gives each HTTP session its own instance, so the report methods read that
 * session's models.
 */
@Scope("session")
@Repository
public class ReportRTF_DAO {

	/**
	 * Spring injects these. crimesDAO supplies doubles and revelations, and the two models supply
	 * the selected person or crime together with its related lists.
	 */
	@Resource
	private CrimesDAO crimesDAO;
	
	@Resource
	private CrimeModel crimeModel;
	
	@Resource
	private PersonModel personModel;

	/**
	 * Classpath folder under which getTemplate looks up template files by name.
	 */
	private static final String pathPrefix ="/config/reports/";

	/**
	 * Placeholder words searched for in the template text. The array index is the key getValue
	 * switches on, so reordering or inserting entries must be matched there.
	 */
	private static final String[] replStrings ={
		"CRIMEDATE",
		"FIODATE",
		"CRIMETYPE",
		"ADDRESS",
		"CRIMEAREA",
		"CRIMEUGD",
	};

	
	// ---------------
	// Связанные с Person
	// ---------------
	public void showPersonLinks() {
		// PersonLinks.rtf must hold the STARTSCAN1..STOPSCAN4 marker pairs in order. Each section
		// is a head filled from the selected person, followed by the text between its markers
		// repeated once per linked item.
		StringBuffer source =getTemplate("PersonLinks.rtf");
		
		// parts[0] is the text before the first marker and gets the person's values. Any CRIME
		// placeholders there become empty, because getValue returns crime values only for a Crime.
		StringBuffer[] parts =getTrio(source, "STARTSCAN1", "STOPSCAN1");
		StringBuffer dest =append(parts[0], personModel.getSelectedPerson());
		
		// Collects distinct persons on the other side of each double; List.contains relies on
		// Person.equals to drop repeats.
		List<Person> doub =new ArrayList<>();
		for (Dactocard d : personModel.getDactocards()){
			if (d.getHasDoubles()) {
				List<Revelation> rs =crimesDAO.getDoubles(d);
				for (Revelation rev :rs){
					Person p;
					// A Revelation links two dactocards, and whichever side is not d gives the
					// related person.
					if (d.equals(rev.getDactocard1())) {
						p =rev.getDactocard2().getPerson();
					}else{
						p =rev.getDactocard1().getPerson();
					}
					if (!doub.contains(p)) {
						doub.add(p);
					}
				}
			}
		}
		
		// With no items the row is still emitted once with null. That blanks every placeholder and
		// leaves an empty row instead of dropping the section.
		if (!doub.isEmpty()) {
			for (Person p : doub){
				dest =dest.append(append(parts[1],p));
			}
		}else{
			dest =dest.append(append(parts[1], null));
		}

		// The tail after STOPSCAN1 holds the next section, so each later getTrio works on the
		// previous parts[2]; the markers must therefore appear in ascending order.
		parts =getTrio(parts[2], "STARTSCAN2", "STOPSCAN2");
		dest =dest.append(append(parts[0], personModel.getSelectedPerson()));

		// Lists crimes whose info cards were revealed by any of the person's dactocards; each
		// crime is reached through the card's getExpertz().
		List<InfoCard> rev =new ArrayList<>();
		for (Dactocard d : personModel.getDactocards()){
			if (d.getHasRevelations()) {
				List<Revelation> rs =crimesDAO.getRevelations(d);
				for (Revelation r :rs){
					InfoCard ik =r.getInfoCard1();
					if (!rev.contains(ik)) {
						rev.add(ik);
					}
				}
			}
		}

		if (!rev.isEmpty()) {
			for (InfoCard ik : rev){
				dest =dest.append(append(parts[1],ik.getExpertz().getCrime()));
			}
		}else{
			dest =dest.append(append(parts[1], null));
		}

		parts =getTrio(parts[2], "STARTSCAN3", "STOPSCAN3");
		dest =dest.append(append(parts[0], personModel.getSelectedPerson()));

		// Lists crimes of subject portraits matched to the person's photos. Deduplication is on
		// the portrait, so two portraits of one crime print that crime twice.
		List<SubjectPortret> sps =new ArrayList<>();
		for (Photo p : personModel.getPhotos()){
			if (p.getHasRevelations()) {
				List<RevelationCP> rs =crimesDAO.getRevelations(p);
				for (RevelationCP r : rs){
					SubjectPortret sp =r.getCp1();
					if (!sps.contains(sp)) {
						sps.add(sp);
					}
				}
			}
		}
		if (!sps.isEmpty()) {
			for (SubjectPortret sp :sps){
				dest =dest.append(append(parts[1], sp.getCrime()));
			}
		}else{
			dest =dest.append(append(parts[1], null));
		}

		parts =getTrio(parts[2], "STARTSCAN4", "STOPSCAN4");
		dest =dest.append(append(parts[0], personModel.getSelectedPerson()));

		// The list is reused for sample-based revelations, and only samples whose folder type code
		// is 02, 03 or 04 count.
		rev =new ArrayList<>();
		for (Sample s : personModel.getSamples()){
			String type =s.getFolder().getTypeCode();
			if ("02".equals(type) || "03".equals(type) || "04".equals(type)){
				if (s.getHasRevelations()) {
					List<Revelation> rs =crimesDAO.getRevelations(s);
					for (Revelation r :rs){
						InfoCard ik =r.getInfoCard1();
						if (!rev.contains(ik)) {
							rev.add(ik);
						}
					}
				}
			}
		}

		if (!rev.isEmpty()) {
			for (InfoCard ik : rev){
				dest =dest.append(append(parts[1],ik.getExpertz().getCrime()));
			}
		}else{
			dest =dest.append(append(parts[1], null));
		}

		// Everything after STOPSCAN4 is appended unchanged, without placeholder replacement.
		download(dest.append(parts[2]));
	}

	// ---------------
	// Связанные с Crime
	// ---------------
	public void showCrimeLinks() {
		// CrimeLinks.rtf follows the same head/repeat/tail scheme with six marker pairs, and every
		// head is filled from the selected crime.
		StringBuffer source =getTemplate("CrimeLinks.rtf");

		StringBuffer[] parts =getTrio(source, "STARTSCAN1", "STOPSCAN1");
		StringBuffer dest =append(parts[0], crimeModel.getSelectedCrime());
		
		List<Person> rev =new ArrayList<>();
		for (Revelation r : crimeModel.getRevelations()){
			InfoCard ik =r.getInfoCard1();
			// Only revelations whose first info card has type code 01 are kept, and of those only
			// persons whose getIsCorpse is "N", each listed once.
			if ("01".equals(ik.getTypeCode())){
				Person p =r.getDactocard1().getPerson();
				if ("N".equals(p.getIsCorpse())) {
					if (!rev.contains(p)) {
						rev.add(p);
					}
				}
			}
		}
		if (!rev.isEmpty()) {
			for (Person p : rev){
				dest =dest.append(append(parts[1], p));
			}
		}else{
			dest =dest.append(append(parts[1], null));
		}

		parts =getTrio(parts[2], "STARTSCAN2", "STOPSCAN2");
		dest =dest.append(append(parts[0], crimeModel.getSelectedCrime()));

		List<InfoCard> uni =new ArrayList<>();
		for (Revelation r : crimeModel.getUnions()){
			InfoCard ik =r.getInfoCard1();
			if ("01".equals(ik.getTypeCode())){
				// A union pairs two info cards. When the first one belongs to the selected crime
				// the second is taken, so the listed crime is always the other one of the pair.
				if (crimeModel.getSelectedCrime().equals(ik.getExpertz().getCrime())) {
					ik =r.getInfoCard2();
				}
				if (!uni.contains(ik)) {
					uni.add(ik);
				}
			}
		}
		if (!uni.isEmpty()) {
			for (InfoCard ik : uni){
				dest =dest.append(append(parts[1],ik.getExpertz().getCrime()));
			}
		}else{
			dest =dest.append(append(parts[1], null));
		}

		parts =getTrio(parts[2], "STARTSCAN3", "STOPSCAN3");
		dest =dest.append(append(parts[0], crimeModel.getSelectedCrime()));

		// Takes persons from photo-based matches, again keeping only those flagged "N".
		rev =new ArrayList<>();
		for (RevelationCP r : crimeModel.getRevelCPs()){
			Person p =r.getPhoto1().getPerson();
			if ("N".equals(p.getIsCorpse())) {
				if (!rev.contains(p)) {
					rev.add(p);
				}
			}
		}
		if (!rev.isEmpty()) {
			for (Person p : rev){
				dest =dest.append(append(parts[1], p));
			}
		}else{
			dest =dest.append(append(parts[1], null));
		}

		parts =getTrio(parts[2], "STARTSCAN4", "STOPSCAN4");
		dest =dest.append(append(parts[0], crimeModel.getSelectedCrime()));

		List<SubjectPortret> rcp =new ArrayList<>();
		for (RevelationCP r : crimeModel.getUnionCPs()){
			SubjectPortret sp =r.getCp1();
			// Uses the same other-side choice as for unions: if cp1 is the selected crime's
			// portrait, cp2 is listed.
			if (crimeModel.getSelectedCrime().equals(sp.getCrime())) {
				sp =r.getCp2();
			}
			if (!rcp.contains(sp)) {
				rcp.add(sp);
			}
		}
		if (!rcp.isEmpty()) {
			for (SubjectPortret sp : rcp){
				dest =dest.append(append(parts[1], sp.getCrime()));
			}
		}else{
			dest =dest.append(append(parts[1], null));
		}

		parts =getTrio(parts[2], "STARTSCAN5", "STOPSCAN5");
		dest =dest.append(append(parts[0], crimeModel.getSelectedCrime()));

		// Works like the first section but for type code 02, where the person comes from the
		// revelation's sample rather than from a dactocard.
		rev =new ArrayList<>();
		for (Revelation r : crimeModel.getRevelations()){
			InfoCard ik =r.getInfoCard1();
			if ("02".equals(ik.getTypeCode())){
				Person p =r.getSample().getPerson();
				if ("N".equals(p.getIsCorpse())) {
					if (!rev.contains(p)) {
						rev.add(p);
					}
				}
			}
		}
		if (!rev.isEmpty()) {
			for (Person p : rev){
				dest =dest.append(append(parts[1], p));
			}
		}else{
			dest =dest.append(append(parts[1], null));
		}

		parts =getTrio(parts[2], "STARTSCAN6", "STOPSCAN6");
		dest =dest.append(append(parts[0], crimeModel.getSelectedCrime()));
		
		// Lists unions of type code 02, with the same other-side choice as section two.
		uni =new ArrayList<>();
		for (Revelation r : crimeModel.getUnions()){
			InfoCard ik =r.getInfoCard1();
			if ("02".equals(ik.getTypeCode())){
				if (crimeModel.getSelectedCrime().equals(ik.getExpertz().getCrime())) {
					ik =r.getInfoCard2();
				}
				if (!uni.contains(ik)) {
					uni.add(ik);
				}
			}
		}
		if (!uni.isEmpty()) {
			for (InfoCard ik : uni){
				dest =dest.append(append(parts[1],ik.getExpertz().getCrime()));
			}
		}else{
			dest =dest.append(append(parts[1], null));
		}

		// The text after STOPSCAN6 closes the document unchanged.
		download(dest.append(parts[2]));
	}

	// Splits source into the text before start, the text between start and stop, and the text after stop
	private StringBuffer[] getTrio(StringBuffer source, String start, String stop) {
		// Example: source "aSTARTbSTOPc" with markers START/STOP gives {"a","b","c"}. A missing
		// start marker yields an empty head and the whole source as the middle. A missing stop
		// marker leaves the tail empty, so the middle runs to the end. Only the first occurrence
		// of each marker counts.
		StringBuffer[] ret =new StringBuffer[3];
		ret[0] =source;
		int beg =ret[0].indexOf(start);
		if (beg<0){
			ret[1] =ret[0];
			ret[0] =new StringBuffer();
		}else{
			// The marker text itself is dropped from both pieces.
			ret[1] =new StringBuffer( ret[0].substring(beg+start.length()) );
			ret[0] =new StringBuffer( ret[0].substring(0, beg) );
		}
		// The stop marker is searched only in the middle, that is, after the start marker.
		beg =ret[1].indexOf(stop);
		if (beg<0){
			ret[2] =new StringBuffer();
		}else{
			ret[2] =new StringBuffer( ret[1].substring(beg+stop.length()) );
			ret[1] =new StringBuffer( ret[1].substring(0,beg) );
		}
		return ret;
	}

	/**
	 * Reads the whole template in one read into a buffer sized by the file length and decodes it
	 * as cp1251. On any exception it prints the trace and returns null.
	 */
	private StringBuffer getTemplate(String templateFilename) {
		try{		
			// getResource(...).getPath() turns the classpath URL into a file path, so the template
			// must exist as a plain file on disk rather than inside an archive.
			FileInputStream fis =new FileInputStream(ReportRTF_DAO.class.getResource(pathPrefix +templateFilename).getPath());
			FileChannel channel =fis.getChannel();
			long len =channel.size();
			ByteBuffer b =ByteBuffer.allocate((int)len);
			channel.read(b);
			channel.close();
			fis.close();
			return new StringBuffer(new String(b.array(), Charset.forName("cp1251")));
		} catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns a buffer with every placeholder replaced by obj's value. Because replaceAll builds a
	 * fresh buffer on each pass, res itself stays intact, which lets one section template be
	 * filled again for every row.
	 */
	private StringBuffer append(StringBuffer res, Object obj) {
		for (int i =0; i<replStrings.length; i++){
			res =replaceAll(res, replStrings[i], getValue(obj,i));
		}
		return res;
	}

	/**
	 * Maps a placeholder index to text. Keys 0 and 2 to 5 need a Crime and key 1 needs a Person.
	 * Any other object, null, or a null date or case number gives "", which erases the
	 * placeholder. Example: a Person with key 3 falls through to "".
	 */
	private String getValue(Object obj, int key) {
		Person person =null;
		Crime crime =null;
		if (obj instanceof Person){
			person =(Person)obj;
		} else if (obj instanceof Crime){
			crime =(Crime)obj;
		}
		switch (key){
		// Dates are formatted with DictionariesDAO.DATE_FORMAT. The crime-name and address getters
		// are called without null checks, so those parts must be set on the Crime.
		case 0:	if (crime!=null && crime.getCrimeDate()!=null) return DictionariesDAO.DATE_FORMAT.format(crime.getCrimeDate()); break;
		case 1:	if (person!=null) return person.getFullNameDate(); break;
		case 2:	if (crime!=null) return crime.getCrimeNameDU().getValue(); break;
		case 3:	if (crime!=null) return crime.getAddress().getAddressText(); break;
		case 4:	if (crime!=null) return crime.getAddress().getAreaText(); break;
		case 5:	if (crime!=null && crime.getNumDela()!=null) return crime.getNumDela(); break;
		}
		return "";
	}

	/**
	 * Replaces every occurrence as plain text, not as a regex. The scan resumes just after each
	 * match, so the replacement is never rescanned, and each replacement goes through reCode
	 * first. Example: "xAyA" with pattern "A" and replacement "z" gives "xzyz".
	 */
	private StringBuffer replaceAll(StringBuffer str, String pattern, String replace) {
		int s =0;
		int e =0;
		StringBuffer result =new StringBuffer();

		while ((e =str.indexOf(pattern, s)) >=0){
			result.append(str.substring(s, e));
			result.append(reCode(replace));
			s =e+pattern.length();
		}
		result.append(str.substring(s));
		return result;
	}
	
	/**
	 * Rewrites each Russian letter as an RTF \'hh hex escape. The doubled backslashes are needed
	 * because String.replaceAll treats a backslash in the replacement specially, so the result
	 * holds a single backslash. Letters not listed, such as Ё, pass through unchanged.
	 */
	private String reCode(String source){
		// кириллица !!!!!
		source =source.replaceAll("А","\\\\'c0");
		source =source.replaceAll("а","\\\\'e0");
		
		source =source.replaceAll("Б","\\\\'c1");
		source =source.replaceAll("б","\\\\'e1");
		
		source =source.replaceAll("В","\\\\'c2");
		source =source.replaceAll("в","\\\\'e2");
		
		source =source.replaceAll("Г","\\\\'c3");
		source =source.replaceAll("г","\\\\'e3");
		
		source =source.replaceAll("Д","\\\\'c4");
		source =source.replaceAll("д","\\\\'e4");
		
		source =source.replaceAll("Е","\\\\'c5");
		source =source.replaceAll("е","\\\\'e5");
		
		source =source.replaceAll("Ж","\\\\'c6");
		source =source.replaceAll("ж","\\\\'e6");
		
		source =source.replaceAll("З","\\\\'c7");
		source =source.replaceAll("з","\\\\'e7");
		
		source =source.replaceAll("И","\\\\'c8");
		source =source.replaceAll("и","\\\\'e8");
		
		source =source.replaceAll("Й","\\\\'c9");
		source =source.replaceAll("й","\\\\'e9");
		
		source =source.replaceAll("К","\\\\'ca");
		source =source.replaceAll("к","\\\\'ea");
		
		source =source.replaceAll("Л","\\\\'cb");
		source =source.replaceAll("л","\\\\'eb");
		
		source =source.replaceAll("М","\\\\'cc");
		source =source.replaceAll("м","\\\\'ec");
		
		source =source.replaceAll("Н","\\\\'cd");
		source =source.replaceAll("н","\\\\'ed");
		
		source =source.replaceAll("О","\\\\'ce");
		source =source.replaceAll("о","\\\\'ee");
		
		source =source.replaceAll("П","\\\\'cf");
		source =source.replaceAll("п","\\\\'ef");
		
		source =source.replaceAll("Р","\\\\'d0");
		source =source.replaceAll("р","\\\\'f0");
		
		source =source.replaceAll("С","\\\\'d1");
		source =source.replaceAll("с","\\\\'f1");
		
		source =source.replaceAll("Т","\\\\'d2");
		source =source.replaceAll("т","\\\\'f2");
		
		source =source.replaceAll("У","\\\\'d3");
		source =source.replaceAll("у","\\\\'f3");
		
		source =source.replaceAll("Ф","\\\\'d4");
		source =source.replaceAll("ф","\\\\'f4");
		
		source =source.replaceAll("Х","\\\\'d5");
		source =source.replaceAll("х","\\\\'f5");
		
		source =source.replaceAll("Ц","\\\\'d6");
		source =source.replaceAll("ц","\\\\'f6");
		
		source =source.replaceAll("Ч","\\\\'d7");
		source =source.replaceAll("ч","\\\\'f7");
		
		source =source.replaceAll("Ш","\\\\'d8");
		source =source.replaceAll("ш","\\\\'f8");
		
		source =source.replaceAll("Щ","\\\\'d9");
		source =source.replaceAll("щ","\\\\'f9");
		
		source =source.replaceAll("Ъ","\\\\'da");
		source =source.replaceAll("ъ","\\\\'fa");
		
		source =source.replaceAll("Ы","\\\\'db");
		source =source.replaceAll("ы","\\\\'fb");
		
		source =source.replaceAll("Ь","\\\\'dc");
		source =source.replaceAll("ь","\\\\'fc");
		
		source =source.replaceAll("Э","\\\\'dd");
		source =source.replaceAll("э","\\\\'fd");
		
		source =source.replaceAll("Ю","\\\\'de");
		source =source.replaceAll("ю","\\\\'fe");
		
		source =source.replaceAll("Я","\\\\'df");
		source =source.replaceAll("я","\\\\'ff");
		return source;
	}
	
	/**
	 * Encodes the report with the platform default charset and hands it to ZK's Filedownload,
	 * which offers it to the browser as Report.rtf.
	 */
	private void download(StringBuffer body) {
		byte[] res =body.toString().getBytes();
		ByteArrayInputStream bais =new ByteArrayInputStream(res);
		Filedownload.save(bais, ".rtf", "Report.rtf");
	}

}
