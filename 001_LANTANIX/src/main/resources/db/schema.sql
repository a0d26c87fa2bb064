-- LANTANIX schema for PostgreSQL, written from the entity mappings (LANTANIX.core);
-- Hibernate checks it at start (hbm2ddl.auto=validate).

create table T_DIC_ADDRESS (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_AREA varchar,
	F_TOWN varchar,
	F_COUNTRY varchar,
	F_KVART varchar,
	F_DOM varchar,
	F_KORP varchar,
	F_REGION varchar,
	F_STREET varchar,
	primary key (SYS_ID)
);

create table T_DIC_VALUES (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_ALTER_CODE varchar,
	F_DICT_CODE varchar,
	F_ORDER varchar,
	F_REFER_CODE varchar,
	F_UNIT_CODE varchar,
	F_VALUE varchar,
	primary key (SYS_ID)
);

create table T_SYS_ADIS_ORM (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_DATE timestamp,
	F_DEPART varchar not null,
	F_NUMBER int4,
	F_REF_DACT_FOLDER varchar,
	F_REF_INFO_CARD varchar,
	primary key (SYS_ID)
);

create table T_SYS_AFIELDS (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_NAME varchar,
	F_RECORD_ID varchar,
	F_TABLE varchar,
	F_VALUE varchar,
	primary key (SYS_ID)
);

create table T_SYS_ANSWER (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_ANSWER_DATE timestamp,
	F_ANSWER_NUM varchar,
	F_COMMENT varchar,
	F_FORMAL_CODE varchar,
	F_FROM varchar,
	F_OUT_DATE timestamp,
	F_OUT_NUM varchar,
	primary key (SYS_ID)
);

create table T_SYS_AUDIT (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_DATE timestamp,
	F_FIELD varchar,
	F_NEW_VALUE varchar,
	F_OLD_VALUE varchar,
	F_RECORD_ID varchar,
	F_TABLE varchar,
	F_USER varchar,
	primary key (SYS_ID)
);

create table T_SYS_AUDIT_LOGIN (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_IP varchar,
	F_LOGIN_DATE timestamp,
	F_NAME varchar,
	F_SESSION_ID varchar,
	F_USER varchar,
	primary key (SYS_ID)
);

create table T_SYS_AUDIT_NAMES (
	SYS_ID varchar not null,
	F_DISPLAY_NAME varchar,
	F_NAME varchar,
	F_TYPE varchar,
	primary key (SYS_ID)
);

create table T_SYS_CP_REVELATION (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_DATE timestamp,
	F_REG_AREA varchar not null,
	F_POST_DATE timestamp,
	F_POST_NUMBER varchar,
	F_REVEL_TYPE varchar not null,
	F_REF_CP varchar,
	F_REF_CP2 varchar,
	F_OPERATOR varchar,
	F_REF_PHOTO varchar,
	F_REF_PHOTO2 varchar,
	primary key (SYS_ID)
);

create table T_SYS_DACT_FOLDER (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_COMMENT varchar,
	F_IS_CORPSE varchar,
	F_DEPART varchar,
	F_INPUT_EKC varchar,
	F_EXEC_NAME varchar,
	F_EXEC_PHONE varchar,
	F_IN_DATE timestamp,
	F_IN_NUM varchar,
	F_INIT_NAME varchar,
	F_INIT_PHONE varchar,
	F_CHECK_NUM varchar,
	F_OLDKEY varchar,
	F_OUT_DATE timestamp,
	F_OUT_NUM varchar,
	F_RECEIVE_DATE timestamp,
	F_REGION varchar,
	primary key (SYS_ID)
);

create table T_SYS_EMVI_DACT_LOG (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_DATE timestamp,
	F_FIO varchar,
	F_RESUME1 int4,
	F_RESUME2 int4,
	F_RESUME3 int4,
	F_REF_EXPERTZ varchar not null,
	F_REF_USER varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_EVENTS (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_EKC_SKIP varchar not null,
	F_EKP_SKIP varchar not null,
	F_TYPE varchar not null,
	F_INFO_CARD varchar,
	primary key (SYS_ID)
);

create table T_SYS_EVIDENCE (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_CATEGORY varchar,
	F_COMMENT varchar,
	F_IMPRSMT_DATE timestamp,
	F_IMPRSMT_WHOM varchar,
	F_INPUT_TYPE varchar,
	F_NUM int4 not null,
	F_TITLE varchar not null,
	F_REF_CD varchar,
	F_FABULA varchar,
	F_IMPRSMT_OMP varchar,
	F_REF_ORM varchar,
	F_REF_FIO varchar,
	primary key (SYS_ID)
);

create table T_SYS_EVIDENCE_IN_EXPERTZ (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_REF_EVIDENCE varchar not null,
	F_REF_EXPERTZ varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_EXPERTZ (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_ARRIVAL_DATE timestamp not null,
	F_RESLT_DIC1 varchar,
	F_RESLT_DIC2 varchar,
	F_COMMENT varchar,
	F_CONCLUSION_DATE timestamp,
	F_EKC_AREA varchar not null,
	F_DEST_TEXT varchar,
	F_END_DATE timestamp,
	F_RESLT_FLAG1 varchar,
	F_EXPRT_GENUS varchar not null,
	F_EKC_GROUP varchar,
	F_INIT_TEXT varchar,
	F_INITIATOR varchar not null,
	F_RESLT_NUMBER1 int4,
	F_RESLT_NUMBER2 int4,
	F_RESLT_NUMBER3 int4,
	F_RESLT_NUMBER4 int4,
	F_REG_NUM varchar,
	F_PROPERTIES varchar,
	F_RECIPIENT varchar,
	REV_COUNT int4,
	F_REF_SPECIAL_PART varchar,
	F_START_DATE timestamp,
	F_RESLT_TEXT1 varchar,
	F_RESLT_TEXT2 varchar,
	F_RESLT_TEXT3 varchar,
	F_EXPRT_TYPE varchar not null,
	UNI_COUNT int4,
	F_REF_FABULA varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_EXPERTZ_AUTOTECH (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_RESUME_BODY varchar,
	F_BODY_NUMBER varchar,
	F_BODY_NUMBER_REAL varchar,
	F_DATE_BUILD int4,
	F_COLOR varchar,
	F_GOS_NUMBER varchar,
	F_MODEL varchar,
	F_RESUME_MOTOR varchar,
	F_MOTOR_NUMBER varchar,
	F_MOTOR_NUMBER_REAL varchar,
	F_RESUME_SHASSY varchar,
	F_SHASSY_NUMBER varchar,
	F_SHASSY_NUMBER_REAL varchar,
	F_RESUME_WIN varchar,
	F_WIN_NUMBER varchar,
	F_WIN_NUMBER_REAL varchar,
	F_REF_MAIN_EXPERTZ varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_EXPERTZ_FIO_LINKS (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_NUMBER_TRACES int4 not null,
	F_LINK_TYPE varchar not null,
	F_REF_EVIDENCE varchar not null,
	F_REF_EXPERTZ varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_EXPERTZ_SPEC (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_REF_EXPERTZ varchar not null,
	F_OPERATOR varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_EXP_EXTENSION (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_NUMBER int4,
	F_RESULT_CODE varchar,
	F_RESULT_CODE2 varchar,
	F_REF_EVIDENCE varchar,
	F_REF_EXPERTZ varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_FABULA (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_ADDR_EXT varchar,
	F_ADDR_EXT_TEXT varchar,
	F_COMMENTS varchar,
	F_MAIN_VID_PREST varchar,
	F_DATE timestamp,
	F_VID_PREST varchar,
	F_REG_AREA varchar not null,
	F_NUM_DUPL_PLACE_DATE int8,
	F_IS_ANOTHER varchar not null,
	F_IS_MAX_CONTROL varchar not null,
	F_KAT_DELA varchar,
	F_KUSP varchar,
	F_KUSP_DATE timestamp,
	F_N_DELA varchar,
	F_OLDKEY varchar,
	F_OM varchar,
	F_REG_DATE timestamp,
	REV_COUNT int4,
	F_SPOSOB varchar,
	F_UGD_DATE timestamp,
	F_UK_NUMBER varchar,
	UNI_COUNT int4,
	F_ADDR varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_INFO_CARD (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_COMMENTS varchar,
	F_COMMENT_PUBLIC varchar,
	F_EKC_DEPART varchar,
	F_EKC_REG_DATE timestamp,
	F_EKC_REG_NUM varchar,
	F_EKC_REG_YEAR varchar,
	F_EKCEKP_FIO varchar,
	F_EKCEKP_DATE timestamp,
	F_EKCEKP_NUMBER varchar,
	F_EKP_DEPART varchar,
	F_EKP_REG_DATE timestamp,
	F_EKP_REG_NUM varchar,
	F_EKP_REG_YEAR varchar,
	F_07_DATE timestamp,
	F_07_FIO varchar,
	F_07_NUMBER varchar,
	F_NUM_FINGER int4,
	F_GIACP_FIO varchar,
	F_GIACP_DATE timestamp,
	F_GIACP_NUMBER varchar,
	F_HARD_COPY_DATE timestamp,
	F_LINE_CODE varchar,
	F_NUM_TOTAL_TAIS int4,
	F_OLDKEY varchar,
	F_OVD_CODE varchar,
	F_NUM_PALM int4,
	F_NUM_FINGER_PAPILON int4,
	F_NUM_PALM_PAPILON int4,
	F_PRODACTION_DATE timestamp,
	F_PRODACTION_DEPART varchar,
	F_PRODACTION_NUM varchar,
	REV_COUNT int4,
	F_SP_FIO varchar,
	F_SP_DATE timestamp,
	F_SP_NUMBER varchar,
	F_SUBTYPE varchar,
	F_NUM_TOTAL int4,
	F_TYPE varchar not null,
	UNI_COUNT int4,
	F_UNREG_DATE timestamp,
	F_UNREG_NUMBER varchar,
	F_UNREG_REASON varchar,
	F_REF_EXPERTZ varchar not null,
	F_REF_OMP varchar,
	primary key (SYS_ID)
);

create table T_SYS_INFO_CARD_CP (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_ARCHIVED varchar,
	F_EKC_CH_DATE timestamp,
	F_EKP_CH_DATE timestamp,
	F_COMMENTS varchar,
	F_REG_DATE timestamp,
	F_REG_DATE_07 timestamp,
	F_REG_AREA varchar not null,
	F_REG_NUM varchar,
	F_REG_NUM_07 varchar,
	REV_COUNT int4,
	UNI_COUNT int4,
	F_UNREG_DATE timestamp,
	F_UNREG_REASON varchar,
	F_YEAR_REG varchar,
	F_YEAR_REG_07 varchar,
	F_EKC_CHECKER varchar,
	F_EKP_CHECKER varchar,
	F_REF_FABULA varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_JOURNAL_OMP (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_DEPART varchar not null,
	F_EKC_GROUP varchar,
	F_OMP_NUM varchar,
	F_REF_OMP varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_NEWSLETTER (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_DATE timestamp,
	F_ORDER varchar,
	F_TEXT varchar,
	primary key (SYS_ID)
);

create table T_SYS_OMP (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_CORPSES int4,
	F_DONE varchar,
	F_FABULA varchar,
	F_OMP_DATE timestamp not null,
	F_SOG varchar,
	F_TIME_OUT timestamp,
	F_TIME_BACK timestamp,
	F_OMP_TYPE varchar not null,
	F_FABULA_REF varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_OMP_DACT (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_CATEGORY varchar not null,
	F_REF_OMP varchar not null,
	F_REF_FIO varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_OMP_SPEC (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_TYPE varchar,
	F_REF_OMP varchar not null,
	F_OPERATOR varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_OPERATORS (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_ATTEST varchar,
	SYS_ACCOUNT_BLOCKED varchar not null,
	F_DEPART varchar,
	F_FIRST_NAME varchar,
	F_GROUP varchar,
	F_LAST_NAME varchar,
	F_LOGIN varchar not null,
	F_PWDHASH varchar not null,
	F_POSITION varchar,
	F_SECOND_NAME varchar,
	F_SHTATN varchar,
	F_SIGN varchar,
	F_POS_STATUS varchar,
	primary key (SYS_ID)
);

create table T_SYS_OPERATORS_ADMITT (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_ADMITT_CODE varchar not null,
	F_OPERATOR varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_PERSON (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_BIRTH_DATE timestamp,
	F_BIRTH_PLACE varchar,
	F_BIRTH_YEAR varchar,
	F_COMMENT varchar,
	F_CORPSE_PLACE varchar,
	F_DATA_DELA timestamp,
	F_FIND_DATE timestamp,
	F_FIRST_NAME varchar,
	F_IS_CORPSE varchar not null,
	F_MVD varchar not null,
	F_KUSP varchar,
	F_KUSP_DATE timestamp,
	F_LAST_NAME varchar,
	F_MID_NAME varchar,
	F_NUM_DELA varchar,
	F_OLDKEY varchar,
	F_TOHN varchar,
	primary key (SYS_ID)
);

create table T_SYS_PERSON_DACT (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_COMMENT varchar,
	F_DACT_DATE timestamp,
	F_DACT_PLACE varchar,
	DOU_COUNT int4,
	F_OLDKEY varchar,
	F_DACT varchar,
	REV_COUNT int4,
	F_REF_PERSON varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_PERSON_DACT_IN_FOLDER (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_DATE timestamp,
	F_PLACE varchar,
	F_FOLD_N int8,
	F_REF_DACT varchar not null,
	F_REF_FOLDER varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_PERSON_PHOTO (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_ARCHIVED varchar,
	F_REG_CB_DATE timestamp,
	F_REG_AREA varchar,
	DOU_COUNT int4,
	F_REG_DEPARTMENT varchar,
	F_MALE varchar,
	F_NONE_PERSON varchar,
	F_REG_NUMBER varchar,
	F_REG_DATE timestamp,
	REV_COUNT int4,
	F_TYPE varchar,
	F_REF_PERSON varchar,
	primary key (SYS_ID)
);

create table T_SYS_PERSON_SAMPLE (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_COMMENT varchar,
	F_SAMPLE_DATE timestamp,
	F_SAMPLE_NAME varchar,
	F_SAMPLE_PLACE varchar,
	REV_COUNT int4,
	F_REF_FOLDER varchar not null,
	F_REF_PERSON varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_PERSON_TED (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_OLDKEY varchar,
	F_AREA varchar,
	F_BANK varchar,
	F_CATEGORY varchar not null,
	F_CLISHE varchar,
	F_CONTROL varchar,
	F_COUNTRY varchar,
	F_DATE_KUSP timestamp,
	F_EKC varchar not null,
	F_EXP_NUMBER varchar,
	F_EXPERT varchar,
	F_EXP_DATE timestamp,
	F_INTERPOL varchar,
	F_IS_MONEY varchar not null,
	F_NAME varchar not null,
	F_NOMINAL varchar,
	F_N_DELA varchar,
	F_N_KUSP varchar,
	F_NUMBER varchar,
	F_REF_PERSON varchar,
	F_REC_DATE timestamp,
	F_METHOD varchar,
	F_SERIAL varchar,
	F_SERIAL_NUM varchar,
	F_SIZE int8,
	F_SOURCE_CODE varchar,
	F_YEAR_MOD varchar,
	F_YEAR_SER varchar,
	F_REF_EVIDENCE varchar,
	F_REF_EXPERTZ varchar,
	primary key (SYS_ID)
);

create table T_SYS_PHOTO_AND_CP_IN_FOLDER (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_REF_CP varchar,
	F_REF_FOLDER varchar not null,
	F_REF_PHOTO varchar,
	primary key (SYS_ID)
);

create table T_SYS_PHOTO_FOLDER (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_REGION varchar,
	F_CHECK_NUM varchar,
	F_COMMENT varchar,
	F_INPUT_EKC varchar,
	F_EXEC_NAME varchar,
	F_EXEC_PHONE varchar,
	F_INPUT_GROUP varchar,
	F_IN_DATE timestamp,
	F_IN_NUM varchar,
	F_INIT_NAME varchar,
	F_INIT_PHONE varchar,
	F_OUT_DATE timestamp,
	F_OUT_NUM varchar,
	F_RECEIVE_DATE timestamp,
	F_RESULT varchar,
	F_DEPART varchar,
	F_OPERATOR varchar,
	primary key (SYS_ID)
);

create table T_SYS_RESUME_KEMVI (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_PARAM1 varchar,
	F_PARAM2 varchar,
	F_PARAM3 varchar,
	F_TYPE varchar,
	F_REF_EXPERTZ varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_REVELATION (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_COMMENT varchar,
	F_DATE timestamp,
	F_REG_AREA varchar not null,
	F_FINGERS int4,
	F_REVEL_HOW varchar not null,
	F_PALMS int4,
	F_POST_DATE timestamp,
	F_POST_NUMBER varchar,
	F_REVEL_TYPE varchar not null,
	F_REF_DACT varchar,
	F_REF_DACT2 varchar,
	F_REF_INFO_CARD varchar,
	F_REF_INFO_CARD2 varchar,
	F_OPERATOR varchar,
	F_REF_SAMPLE varchar,
	primary key (SYS_ID)
);

create table T_SYS_ROLE_ATOMS (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_NAME varchar,
	F_TITLE varchar,
	primary key (SYS_ID)
);

create table T_SYS_ROLE_LINKS (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_CAN_WRITE int4 not null,
	F_ROLE_ID varchar not null,
	F_ATOM_ID varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_ROLE_OPER (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_ROLE_ID varchar not null,
	F_OPERATOR_ID varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_ROLE_PLAIN (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	SYS_READONLY varchar not null,
	F_TITLE varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_SAMPLE_FOLDER (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_CHECK_NUM varchar,
	F_INPUT_EKC varchar,
	F_EXEC_NAME varchar,
	F_EXEC_PHONE varchar,
	F_IN_DATE timestamp,
	F_IN_NUM varchar,
	F_INIT_NAME varchar,
	F_INIT_PHONE varchar,
	F_OUT_DATE timestamp,
	F_OUT_NUM varchar,
	F_RECEIVE_DATE timestamp,
	F_REGION varchar,
	F_DEPART varchar,
	F_TYPE varchar not null,
	primary key (SYS_ID)
);

create table T_SYS_SD_ORM (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_REG_AREA varchar not null,
	F_EXEC_DATE timestamp not null,
	F_EKC_GROUP varchar,
	F_INITIATOR varchar,
	F_NUMBERS_SP varchar,
	F_PLACE varchar,
	F_RECEPIENT varchar,
	F_REG_NUM varchar,
	F_RESP_DEPARTMENT varchar,
	F_RESP_POSITION varchar,
	F_RESPONSIBLE varchar,
	F_SD_TYPE varchar not null,
	F_SIZE int4,
	F_TYPE varchar not null,
	F_WHAT_DONE varchar,
	F_REF_FABULA varchar not null,
	F_EKC_EXECTR varchar,
	primary key (SYS_ID)
);

create table T_SYS_UNDER_EXP (
	SYS_ID varchar not null,
	SYS_DELETED varchar not null,
	SYS_UPDATE_DT timestamp,
	SYS_USER_ID varchar,
	F_EXP_KIND varchar not null,
	F_EXP_EXHIBIT varchar not null,
	F_EVIDENCE varchar not null,
	primary key (SYS_ID)
);

-- Oracle functions the HQL and native SQL call
create function nvl(anyelement, anyelement) returns anyelement language sql immutable as 'select coalesce($1, $2)';
create function GET_DICTIONARY_VALUE(varchar, varchar) returns varchar language sql stable as
	'select F_VALUE from T_DIC_VALUES where F_DICT_CODE = $1 and F_UNIT_CODE = $2 and SYS_DELETED = ''N'' limit 1';
-- texts the expertise journals sort by (ExpertzDAO.getOrderExp), as Expertz.getInitorText, getSpecialTypeText,
-- ExpertzDAO.setProperties' experts and Expertz.getResumesText give them
create function GET_INITOR_TEXT(varchar) returns varchar language sql stable as
	'select trim(coalesce(GET_DICTIONARY_VALUE(''Initiators'', e.F_INITIATOR), '''')
		|| coalesce('' ('' || r.F_VALUE || '')'', '''')
		|| case when e.F_INITIATOR = ''98'' then coalesce('' '' || GET_DICTIONARY_VALUE(''Area'', r.F_ALTER_CODE) || '' р-н'', '''') else '''' end
		|| coalesce('' '' || e.F_INIT_TEXT, ''''))
	from T_SYS_EXPERTZ e left join T_DIC_VALUES r on r.F_DICT_CODE = ''AdvInitiators'' and r.F_UNIT_CODE = e.F_RECIPIENT and r.SYS_DELETED = ''N''
	where e.SYS_ID = $1 limit 1';
create function GET_ALTER_EXP_TYPE(varchar) returns varchar language sql stable as
	'select coalesce(case
		when F_EXPRT_GENUS in (''01'', ''03'', ''15'', ''20'') then GET_DICTIONARY_VALUE(''ImprssmntExhibit'', F_RESLT_DIC1)
		when F_EXPRT_GENUS = ''02'' then GET_DICTIONARY_VALUE(''VidBalistic'', F_RESLT_DIC1)
		when F_EXPRT_GENUS = ''19'' then split_part(GET_DICTIONARY_VALUE(''KEMVI_Types'', F_RESLT_DIC1), '' '', 1)
		when F_EXPRT_GENUS = ''16'' then GET_DICTIONARY_VALUE(''Vid_trasolog'', F_RESLT_DIC1)
		when F_EXPRT_GENUS = ''04'' then ''объекты растительного происхождения''
		when F_EXPRT_GENUS = ''08'' then ''драгоценные камни''
		when F_EXPRT_GENUS = ''09'' then ''следы рук''
		when F_EXPRT_GENUS = ''12'' then ''фотографии''
		when F_EXPRT_GENUS = ''13'' then ''почва''
		when F_EXPRT_GENUS = ''14'' then ''документы с рукописными записями''
		when F_EXPRT_GENUS = ''21'' then ''холодное оружие'' end, '''')
	from T_SYS_EXPERTZ where SYS_ID = $1';
create function GET_EXP_SPECIALISTS(varchar) returns varchar language sql stable as
	'select coalesce(string_agg(o.F_LAST_NAME, '', '' order by o.F_LAST_NAME), '''')
	from T_SYS_EXPERTZ_SPEC s join T_SYS_OPERATORS o on o.SYS_ID = s.F_OPERATOR and o.SYS_DELETED = ''N''
	where s.F_REF_EXPERTZ = $1 and s.SYS_DELETED = ''N''';
create function GET_RESUMES_TEXT(varchar) returns varchar language sql stable as
	'select trim(coalesce((select string_agg(distinct coalesce(case when e.F_RESLT_DIC1 = ''01''
			then GET_DICTIONARY_VALUE(''KEMVI_Narcotic'', n.F_PARAM1) end, n.F_PARAM1), '', '')
		from T_SYS_RESUME_KEMVI n where n.F_REF_EXPERTZ = e.SYS_ID and n.SYS_DELETED = ''N''
			and e.F_EXPRT_GENUS in (''04'', ''08'', ''13'', ''19'', ''20'')) || ''. '', '''')
		|| coalesce(GET_DICTIONARY_VALUE(case
			when e.F_EXPRT_GENUS in (''04'', ''08'', ''13'', ''20'') then ''KEMVI_NeftResume''
			when e.F_EXPRT_GENUS <> ''19'' then null
			when e.F_RESLT_DIC1 = ''01'' then ''KEMVI_NarcoticResume''
			when e.F_RESLT_DIC1 = ''02'' then ''KEMVI_VoloknResume''
			when e.F_RESLT_DIC1 in (''03'', ''04'', ''05'', ''08'', ''09'', ''11'', ''13'') then ''KEMVI_NeftResume''
			when e.F_RESLT_DIC1 = ''06'' then ''KEMVI_DocResume''
			when e.F_RESLT_DIC1 = ''07'' then ''KEMVI_FireResume''
			when e.F_RESLT_DIC1 = ''10'' then ''KEMVI_Label'' end, e.F_RESLT_DIC2), ''''))
	from T_SYS_EXPERTZ e where e.SYS_ID = $1';

-- Oracle's catalogue views that TestsDAO reads (owner EKC15 is this schema)
create view ALL_TABLES as
	select upper(table_name)::varchar as TABLE_NAME, 'EKC15'::varchar as OWNER
	from information_schema.tables where table_schema = current_schema() and table_type = 'BASE TABLE';
create view user_tab_columns as
	select upper(table_name)::varchar as table_name, upper(column_name)::varchar as column_name,
		(case when data_type like 'timestamp%' or data_type = 'date' then 'DATE' else upper(data_type) end)::varchar as data_type
	from information_schema.columns where table_schema = current_schema();

-- Everyday report (EverydayView): one row per record, 1 in the column of its kind
create view V_EVERYDAY_REPORT as
	select r.SYS_ID, date_trunc('day', r.F_DATE)::timestamp as REP_DATE, r.F_REG_AREA as REG_AREA,
		0::int8 as DCARDS, 0::int8 as IKS,
		(case when r.F_REVEL_TYPE = 'R' then 1 else 0 end)::int8 as REVELS,
		(case when r.F_REVEL_TYPE = 'U' then 1 else 0 end)::int8 as UNIONS
	from T_SYS_REVELATION r where r.SYS_DELETED = 'N' and r.F_REVEL_TYPE in ('R', 'U')
	union all
	select l.SYS_ID, date_trunc('day', f.F_RECEIVE_DATE)::timestamp, f.F_INPUT_EKC, 1, 0, 0, 0
	from T_SYS_PERSON_DACT_IN_FOLDER l join T_SYS_DACT_FOLDER f on f.SYS_ID = l.F_REF_FOLDER
	where l.SYS_DELETED = 'N' and f.SYS_DELETED = 'N'
	union all
	select i.SYS_ID, date_trunc('day', i.F_EKC_REG_DATE)::timestamp, i.F_EKC_DEPART, 0, 1, 0, 0
	from T_SYS_INFO_CARD i where i.SYS_DELETED = 'N' and i.F_TYPE = '01' and i.F_EKC_REG_DATE is not null
	union all
	select i.SYS_ID || '-ekp', date_trunc('day', i.F_EKP_REG_DATE)::timestamp, i.F_EKP_DEPART, 0, 1, 0, 0
	from T_SYS_INFO_CARD i where i.SYS_DELETED = 'N' and i.F_TYPE = '01' and i.F_EKP_REG_DATE is not null;

-- Dactocards received, by the region of their folder (ReportDactView)
create view V_REPORT_DACT as
	select l.SYS_ID, coalesce(a.F_VALUE, '') as REGION, a.F_ORDER as REGION_ORDER, f.F_REGION as REGION_CODE,
		f.F_INPUT_EKC as REG_AREA, f.F_RECEIVE_DATE as RECIEVE_DATE, 1::int8 as FLG_DCARD,
		(case when p.F_IS_CORPSE = 'Y' then 1 else 0 end)::int8 as FLG_CORPSE,
		(case when p.F_IS_CORPSE = 'Y' and exists (select 1 from T_SYS_REVELATION r where r.SYS_DELETED = 'N'
			and r.F_REVEL_TYPE = 'D' and d.SYS_ID in (r.F_REF_DACT, r.F_REF_DACT2)) then 1 else 0 end)::int8 as FLG_IDENT_CORPSE,
		(case when exists (select 1 from T_SYS_REVELATION r where r.SYS_DELETED = 'N'
			and r.F_REVEL_TYPE = 'R' and d.SYS_ID in (r.F_REF_DACT, r.F_REF_DACT2)) then 1 else 0 end)::int8 as FLG_EVIDENCE
	from T_SYS_PERSON_DACT_IN_FOLDER l
		join T_SYS_DACT_FOLDER f on f.SYS_ID = l.F_REF_FOLDER and f.SYS_DELETED = 'N'
		join T_SYS_PERSON_DACT d on d.SYS_ID = l.F_REF_DACT
		left join T_SYS_PERSON p on p.SYS_ID = d.F_REF_PERSON
		left join T_DIC_VALUES a on a.F_DICT_CODE = 'Area' and a.F_UNIT_CODE = f.F_REGION and a.SYS_DELETED = 'N'
	where l.SYS_DELETED = 'N';

-- Month report of dactyloscopy (DactView): one row per record, flags per kind, by department's region
create view V_DACT_MONTH_REPORT as
	select x.SYS_ID, reg.F_VALUE as REGION, reg.F_ORDER as REGION_ORDER, x.REG_AREA as REGION_CODE,
		x.REG_AREA, '07'::varchar as EKC_NUMBER,
		to_char(x.D, 'YYYY')::varchar as REG_YEAR, to_char(x.D, 'MM')::varchar as REG_MONTH, to_char(x.D, 'DD')::varchar as REG_DAY,
		x.FLG_DCARD, x.FLG_DCARD_07, x.FLG_IK, x.TRACES, x.REVELS, x.CORPSES, x.DETECTS,
		x.CRIME_YEAR, x.IS_FLINT, x.IS_CDS
	from (
		select l.SYS_ID, f.F_RECEIVE_DATE as D, f.F_INPUT_EKC as REG_AREA, 1::int8 as FLG_DCARD,
			(case when f.F_INPUT_EKC = '07' then 1 else 0 end)::int8 as FLG_DCARD_07, 0::int8 as FLG_IK, 0::int8 as TRACES,
			0::int8 as REVELS, 0::int8 as CORPSES, 0::int8 as DETECTS, null::varchar as CRIME_YEAR,
			(case when d.F_OLDKEY is not null then 1 else 0 end)::int8 as IS_FLINT, 0::int8 as IS_CDS
		from T_SYS_PERSON_DACT_IN_FOLDER l join T_SYS_DACT_FOLDER f on f.SYS_ID = l.F_REF_FOLDER and f.SYS_DELETED = 'N'
			join T_SYS_PERSON_DACT d on d.SYS_ID = l.F_REF_DACT
		where l.SYS_DELETED = 'N'
		union all
		select i.SYS_ID, i.F_EKC_REG_DATE, i.F_EKC_DEPART, 0, 0, 1, coalesce(i.F_NUM_TOTAL, 0)::int8, 0, 0, 0,
			to_char(i.F_EKC_REG_DATE, 'YYYY')::varchar, (case when i.F_OLDKEY is not null then 1 else 0 end),
			(case when i.F_SUBTYPE = '01' then 1 else 0 end)
		from T_SYS_INFO_CARD i where i.SYS_DELETED = 'N' and i.F_TYPE = '01' and i.F_EKC_REG_DATE is not null
		union all
		select r.SYS_ID, r.F_DATE, r.F_REG_AREA, 0, 0, 0, 0, 1,
			(case when p.F_IS_CORPSE = 'Y' then 1 else 0 end),
			(case when r.F_REF_INFO_CARD is not null then 1 else 0 end), null, 0, 0
		from T_SYS_REVELATION r left join T_SYS_PERSON_DACT d on d.SYS_ID = r.F_REF_DACT
			left join T_SYS_PERSON p on p.SYS_ID = d.F_REF_PERSON
		where r.SYS_DELETED = 'N' and r.F_REVEL_TYPE = 'R'
	) x left join T_DIC_VALUES reg on reg.F_DICT_CODE = 'Regions-EKC' and reg.F_UNIT_CODE = x.REG_AREA and reg.SYS_DELETED = 'N';

-- the audit rows that Oracle triggers wrote (T_SYS_AUDIT): one row per changed column of an updated record,
-- F_FIELD TABLE.COLUMN (as Import07Controller reads it), a SYS_DELETED change as 'DELETED' (password hashes left out); on every table with SYS_DELETED and SYS_USER_ID but the audit tables
create function AUDIT_CHANGES() returns trigger language plpgsql as $$
declare
	o jsonb := to_jsonb(OLD);
	n jsonb := to_jsonb(NEW);
	k text;
begin
	for k in select jsonb_object_keys(n) loop
		if k not in ('sys_id', 'sys_update_dt', 'sys_user_id', 'f_pwdhash') and (o -> k) is distinct from (n -> k) then
			insert into T_SYS_AUDIT (SYS_ID, SYS_DELETED, F_DATE, F_TABLE, F_RECORD_ID, F_FIELD, F_OLD_VALUE, F_NEW_VALUE, F_USER)
			values (md5(random()::text || clock_timestamp()::text), 'N', clock_timestamp(), upper(TG_TABLE_NAME), NEW.SYS_ID,
				case when k = 'sys_deleted' then 'DELETED' else upper(TG_TABLE_NAME || '.' || k) end, o ->> k, n ->> k, NEW.SYS_USER_ID);
		end if;
	end loop;
	return NEW;
end $$;

do $$
declare t text;
begin
	for t in select c.table_name from information_schema.columns c join information_schema.tables tb
			on tb.table_name = c.table_name and tb.table_schema = c.table_schema and tb.table_type = 'BASE TABLE'
		where c.table_schema = current_schema() and c.column_name = 'sys_user_id'
			and c.table_name not in ('t_sys_audit', 't_sys_audit_login')
			and exists (select 1 from information_schema.columns d where d.table_schema = c.table_schema
				and d.table_name = c.table_name and d.column_name = 'sys_deleted') loop
		execute format('create trigger %I after update on %I for each row execute procedure AUDIT_CHANGES()', t || '_audit', t);
	end loop;
end $$;

-- the report views of InputsView and ExpertsView
create view V_INPUTS as
	select x.SYS_ID, o.F_DEPART, d.F_ORDER, concat_ws(' ', o.F_LAST_NAME, o.F_FIRST_NAME, o.F_SECOND_NAME)::varchar as F_USER,
		x.SYS_UPDATE_DT as F_REG_DATE, x.F_FABULA, x.F_OMP, x.F_EXP, x.F_ISS, x.F_IK, x.F_REV
	from (
		select SYS_ID, SYS_USER_ID, SYS_UPDATE_DT, 1::int8 as F_FABULA, 0::int8 as F_OMP, 0::int8 as F_EXP, 0::int8 as F_ISS, 0::int8 as F_IK, 0::int8 as F_REV
		from T_SYS_FABULA where SYS_DELETED = 'N'
		union all select SYS_ID, SYS_USER_ID, SYS_UPDATE_DT, 0, 1, 0, 0, 0, 0 from T_SYS_OMP where SYS_DELETED = 'N'
		union all select SYS_ID, SYS_USER_ID, SYS_UPDATE_DT, 0, 0, (F_EXPRT_TYPE = '01')::int, (F_EXPRT_TYPE = '02')::int, 0, 0
			from T_SYS_EXPERTZ where SYS_DELETED = 'N'
		union all select SYS_ID, SYS_USER_ID, SYS_UPDATE_DT, 0, 0, 0, 0, 1, 0 from T_SYS_INFO_CARD where SYS_DELETED = 'N'
		union all select SYS_ID, SYS_USER_ID, SYS_UPDATE_DT, 0, 0, 0, 0, 0, 1 from T_SYS_REVELATION where SYS_DELETED = 'N'
	) x join T_SYS_OPERATORS o on o.SYS_ID = x.SYS_USER_ID
		left join T_DIC_VALUES d on d.F_DICT_CODE = 'Regions-EKC' and d.F_UNIT_CODE = o.F_DEPART and d.SYS_DELETED = 'N';

create view V_EXPERTS as
	select x.SYS_ID, o.SYS_ID as F_USER_ID, concat_ws(' ', o.F_LAST_NAME, o.F_FIRST_NAME, o.F_SECOND_NAME)::varchar as F_USER,
		o.F_DEPART, o.F_GROUP, x.F_REG_DATE, x.IS_OMP, x.IS_OMP_CNT, x.IS_EXP, x.IS_EXP_DONE, x.IS_PLUS, x.IS_ISS, x.IS_ISS_DONE,
		0::int8 as IS_CHK, 0::int8 as IS_CHK_DONE, x.IS_REVEL, x.IS_UNION, x.IS_SD, x.IS_ORM
	from (
		select s.SYS_ID, s.F_OPERATOR as OPER, m.F_OMP_DATE as F_REG_DATE, 1::int8 as IS_OMP,
			(select count(*) from T_SYS_EVIDENCE v where v.F_IMPRSMT_OMP = m.SYS_ID and v.SYS_DELETED = 'N') as IS_OMP_CNT,
			0::int8 as IS_EXP, 0::int8 as IS_EXP_DONE, 0::int8 as IS_PLUS, 0::int8 as IS_ISS, 0::int8 as IS_ISS_DONE,
			0::int8 as IS_REVEL, 0::int8 as IS_UNION, 0::int8 as IS_SD, 0::int8 as IS_ORM
		from T_SYS_OMP_SPEC s join T_SYS_OMP m on m.SYS_ID = s.F_REF_OMP and m.SYS_DELETED = 'N' where s.SYS_DELETED = 'N'
		union all
		select s.SYS_ID, s.F_OPERATOR, e.F_START_DATE, 0, 0,
			(e.F_EXPRT_TYPE = '01')::int, (e.F_EXPRT_TYPE = '01' and e.F_END_DATE is not null)::int,
			(e.F_END_DATE is not null and coalesce(e.F_RESLT_FLAG1, 'N') <> 'Y')::int,
			(e.F_EXPRT_TYPE = '02')::int, (e.F_EXPRT_TYPE = '02' and e.F_END_DATE is not null)::int, 0, 0, 0, 0
		from T_SYS_EXPERTZ_SPEC s join T_SYS_EXPERTZ e on e.SYS_ID = s.F_REF_EXPERTZ and e.SYS_DELETED = 'N' where s.SYS_DELETED = 'N'
		union all
		select r.SYS_ID, r.F_OPERATOR, r.F_DATE, 0, 0, 0, 0, 0, 0, 0, (r.F_REVEL_TYPE = 'R')::int, (r.F_REVEL_TYPE = 'U')::int, 0, 0
		from T_SYS_REVELATION r where r.SYS_DELETED = 'N'
		union all
		select r.SYS_ID, r.F_OPERATOR, r.F_DATE, 0, 0, 0, 0, 0, 0, 0, (r.F_REVEL_TYPE = 'R')::int, (r.F_REVEL_TYPE = 'U')::int, 0, 0
		from T_SYS_CP_REVELATION r where r.SYS_DELETED = 'N'
		union all
		select d.SYS_ID, d.F_EKC_EXECTR, d.F_EXEC_DATE, 0, 0, 0, 0, 0, 0, 0, 0, 0, (d.F_TYPE = 'S')::int, (d.F_TYPE = 'O')::int
		from T_SYS_SD_ORM d where d.SYS_DELETED = 'N'
	) x join T_SYS_OPERATORS o on o.SYS_ID = x.OPER;

-- an OMP's number in its journal was given by an Oracle trigger: the next number of the department's journal
create function OMP_JOURNAL_NUM() returns trigger language plpgsql as $$
begin
	if new.F_OMP_NUM is null then
		select coalesce(max(cast(F_OMP_NUM as integer)), 0) + 1 into new.F_OMP_NUM from T_SYS_JOURNAL_OMP
			where F_DEPART = new.F_DEPART and F_OMP_NUM ~ '^[0-9]+$';
	end if;
	return new;
end $$;
create trigger T_SYS_JOURNAL_OMP_NUM before insert on T_SYS_JOURNAL_OMP for each row execute function OMP_JOURNAL_NUM();

-- Oracle stores an empty string as NULL: the reports tell crimes with and without a case number (№ УГД) by F_N_DELA is null
create function FABULA_EMPTY_DELA() returns trigger language plpgsql as $$
begin
	new.F_N_DELA := nullif(new.F_N_DELA, '');
	return new;
end $$;
create trigger T_SYS_FABULA_DELA before insert or update on T_SYS_FABULA for each row execute function FABULA_EMPTY_DELA();
