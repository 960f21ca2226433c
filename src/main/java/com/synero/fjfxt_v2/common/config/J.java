/*
 * Holds the JSON key names, a few fixed values and some Chinese display labels that the app reads
 * and writes. They sit in one final class of public static final String fields, with no methods
 * and no other state. Each field is a compile-time constant, so Java copies its value into every
 * class that uses it when that class is compiled. Changing a value therefore means recompiling
 * those callers, or they keep the old text. Several fields share a value, and keys are matched
 * exactly and by case, so "POSITION" and "position" are two different keys.
 */
package com.synero.fjfxt_v2.common.config;

/**
 * JSON字段常量
 */
public final class J
{
  /**
   * JSON object lookups compare key text exactly, so each upper-case value here must match the key
   * in the JSON being read letter for letter and in the same case.
   */
  public static final String JSON_APPCODE = "APPCODE";
  public static final String JSON_TEXT = "TEXT";
  public static final String JSON_APPEXT = "APPEXT";
  public static final String JSON_APPNODE = "APPNODE";
  public static final String JSON_APPURL = "APPURL";
  public static final String JSON_CURTF = "CURTF";

  public static final String JSON_APPS = "APPS";
  public static final String JSON_APPNAME = "APPNAME";
  public static final String JSON_ACT = "ACT";
  public static final String JSON_FORECAST = "FORECAST";
  public static final String JSON_URL = "URL";
  public static final String JSON_TF = "TF";
  public static final String JSON_HOST = "HOST";
  public static final String JSON_PARCEL_VALUE = "PARCEL_VALUE";
  /**
   * The value is the upper-case string "TRUE", not a boolean, so "TRUE".equals("true") is false
   * and a JSON boolean true read as text will not match it.
   */
  public static final String JSON_ORECAST_TRUE = "TRUE";

  public static final String JSON_APKS = "APKS";
  public static final String JSON_APPLICATIONTAG = "APPLICATIONTAG";
  public static final String JSON_APPLICATIONURL = "APPLICATIONURL";
  public static final String JSON_APPSHOW = "APPSHOW";
  public static final String JSON_APPLICATION = "APPLICATION";
  public static final String JSON_ZJJ = "ZJJ";
  public static final String JSON_ICONBYANDROID = "ICONBYANDROID";
  /**
   * Holds "LIST", the same value as the field LIST further down, so either name reaches the same
   * key and changing one without the other splits them.
   */
  public static final String JSON_LIST = "LIST";
  /**
   * The key is "LIST_NEW", with its words in the opposite order from the constant name, so search
   * by the value when tracing where it is used.
   */
  public static final String JSON_NEW_LIST = "LIST_NEW";
  public static final String JSON_LIST_ORDER = "LIST_ORDER";
  public static final String JSON_TFLIST = "TFLIST";
  public static final String JSON_SFW = "SFW";
  public static final String JSON_LTTD = "LTTD";
  /**
   * Unlike its upper-case neighbours, the value is the lower-case "wptn", and a lookup with "WPTN"
   * would not find it.
   */
  public static final String JSON_wptn = "wptn";
  public static final String JSON_DESCRIPTIONS = "DESCRIPTIONS";
  public static final String JSON_NAME = "NAME";
  public static final String JSON_LY = "LY";
  public static final String JSON_YQLVL = "YQLVL";
  public static final String JSON_JZYL = "JZYL";

  public static final String JSON_FTYPE = "FTYPE";
  /**
   * Has no JSON_ prefix, like AREA, LIST and SHIPING below; the prefix says nothing about how a
   * value is used, so go by the value itself.
   */
  public static final String CTRL = "CTRL";

  public static final String JSON_YQ = "YQ";
  public static final String JSON_FQ = "FQ";
  public static final String JSON_SQ = "SQ";
  public static final String JSON_TQYB = "TQYB";

  /**
   * X and Y are one of several coordinate key pairs in this class, next to LNG/LAT, LGTD/LTTD and
   * longitude/latitude; a value stored under one pair is not found by reading another.
   */
  public static final String JSON_Y = "Y";
  public static final String JSON_DOCTYPE = "DOCTYPE";
  public static final String JSON_X = "X";
  public static final String JSON_LNG = "LNG";
  public static final String JSON_PIC = "PIC";
  public static final String JSON_LAT = "LAT";
  public static final String JSON_CXNM = "CXNM";
  public static final String JSON_CXTM = "CXTM";
  public static final String JSON_IMG = "IMG";
  public static final String JSON_LIMIT = "LIMIT";
  /**
   * "POSITION" and the value of JSON_position, "position", differ only in case, so they are two
   * separate keys.
   */
  public static final String JSON_POSITION = "POSITION";

  public static final String JSON_RESULT = "RESULT";
  /**
   * "CREATETIME", "createtime" (JSON_createtime) and "create_time" (JSON_create_time) are three
   * distinct keys, and each needs its own constant for lookups to succeed.
   */
  public static final String JSON_CREATETIME = "CREATETIME";
  public static final String JSON_TITLE = "TITLE";
  public static final String JSON_TXL = "TXL";
  public static final String JSON_SCHEME = "SCHEME";

  // 用户登录状态
  public static final String JSON_LOGIN = "LOGIN";
  public static final String JSON_GUEST = "GUEST";
  public static final String JSON_GUEST_AUTO_LOGIN = "GUEST_AUTO_LOGIN";
  /**
   * The value is "LOGIN_ERROR", with an underscore that the constant name lacks.
   */
  public static final String JSON_LOGINERROR = "LOGIN_ERROR";

  // 地址匹配模式
  public static final String JSON_ALIGNMODEL = "ALIGNMODEL";
  /**
   * "small" and "normal" are lower-case values held under the ALIGNMODEL key, not keys themselves,
   * and an exact comparison with "SMALL" or "Normal" fails.
   */
  public static final String JSON_ALIGNMODEL_SMALL = "small";
  public static final String JSON_ALIGNMODEL_NORMAL = "normal";

  /**
   * "description", "DESCRIPTIONS" (JSON_DESCRIPTIONS) and "descriptions" (JSON_descriptions) are
   * three different keys that differ in case or plural.
   */
  public static final String JSON_description = "description";
  public static final String JSON_UPLOAD_TYPE = "UPLOAD_TYPE";
  public static final String JSON_UPLOAD_URL = "UPLOAD_URL";
  /**
   * The value "_id" has a leading underscore, so it differs from JSON_id ("id") and JSON_UPPER_ID
   * ("ID"), and the three are not interchangeable.
   */
  public static final String JSON_ID = "_id";

  public static final String JSON_ename = "ename";
  public static final String JSON_filepath = "filepath";
  public static final String JSON_filetype = "filetype";

  /**
   * The value is "WARNLIST", without the URL suffix in the name, and only the value is compared at
   * runtime.
   */
  public static final String JSON_WARNLISTURL = "WARNLIST";
  public static final String JSON_DETAIL = "DETAIL";
  public static final String JSON_STNM = "STNM";
  public static final String JSON_SK = "SK";
  public static final String JSON_RSCD = "RSCD";
  /**
   * Each *_TEXT field in this group holds Chinese label text paired with the key beside it, so
   * JSON_WARNSTM_TEXT goes with JSON_WARNSTM. Editing a label changes that text wherever it is
   * used, while the paired key stays the same.
   */
  public static final String JSON_WARNSTM_TEXT = "预警开始时间";
  public static final String JSON_WARNSTM = "WARNSTM";
  public static final String JSON_WARNETM_TEXT = "预警结束时间";
  public static final String JSON_WARNETM = "WARNETM";
  public static final String JSON_RESPGRADENM = "RESPGRADENM";
  public static final String JSON_RESPGRADENM_TEXT = "预警响应等级";
  public static final String JSON_RESPSTIME = "RESPSTIME";
  public static final String JSON_RESPSTIME_TEXT = "预警相应时间";
  public static final String JSON_WARNGRADENM = "WARNGRADENM";
  public static final String JSON_WARNGRADENM_TEXT = "预警等级";
  public static final String JSON_WARNSTATUSNM = "WARNSTATUSNM";
  public static final String JSON_WARNSTATUSNM_TEXT = "预警状态";
  public static final String JSON_WARNDESC = "WARNDESC";
  public static final String JSON_WARNDESC_TEXT = "预警说明";
  /**
   * These are lower-case snake_case keys, unlike the upper-case keys around them, and
   * JSON_OAUTHSECRET's value is the full "oauth_token_secret", not "oauth_secret".
   */
  public static final String JSON_OAUTHTOKEN = "oauth_token";
  public static final String JSON_OAUTHSECRET = "oauth_token_secret";

  public static final String JSON_BH = "BH";

  // temp
  public static final String JSON_TEMP = "TEMP";

  public static final String JSON_IMAGE = "IMAGE";
  public static final String JSON_BASEMAP = "BASEMAP";
  public static final String JSON_MAX_NEW = "MAX_NEW";
  public static final String JSON_PLAY_DEFAULT_INDEX = "PLAY_DEFAULT_INDEX";
  // 是否请求当天8点到第二天8点之间的数据
  public static final String JSON_REQUEST_DATA_START_TIME_AT_8AM = "REQUEST_DATA_START_TIME_AT_8AM";

  public static final String JSON_WIDTH = "WIDTH";
  public static final String JSON_HEIGHT = "HEIGHT";

  // 对齐方式
  public static final String JSON_WXYT_ALIGN = "ALIGN";
  public static final String JSON_WXYT_ALIGN_LEFT = "LEFT";
  public static final String JSON_WXYT_ALIGN_RIGHT = "RIGHT";

  public static final String JSON_DEFAULTCODE = "DEFAULTCODE";
  /**
   * The value "defaultQX" is mixed-case and must be matched exactly, unlike the all-capital
   * "DEFAULTCODE" and "DEFAULT" beside it.
   */
  public static final String JSON_DEFAULTQX = "defaultQX";
  public static final String JSON_DEFAULT = "DEFAULT";

  public static final String AREA = "AREA";
  /**
   * Holds the same text as JSON_LIST, so both names read one key.
   */
  public static final String LIST = "LIST";
  public static final String JSON_DEFATE_TIME_BEGIN = "DEFATE_TIME_BEGIN";
  public static final String SHIPING = "SHIPING";

  /**
   * This lower-case group repeats values defined again below. JSON_BXSK_w_val equals JSON_w_val,
   * JSON_BXSK_val equals JSON_val, JSON_BXSK_rain_val equals JSON_RAINVALUE, JSON_BXSK_time equals
   * JSON_time, JSON_BXSK_otq_val equals JSON_otq_val and JSON_BXSK_name equals JSON_name.
   */
  public static final String JSON_BXSK_w_val = "w_val";
  public static final String JSON_BXSK_inq_val = "inq_val";
  public static final String JSON_BXSK_val = "val";
  public static final String JSON_BXSK_rain_val = "rain_val";
  public static final String JSON_BXSK_time = "time";
  public static final String JSON_BXSK_otq_val = "otq_val";
  public static final String JSON_BXSK_name = "name";

  public static final String JSON_RAIN_DESCRIPTION = "rain_description";

  public static final String JSON_TYPE = "TYPE";
  public static final String JSON_AVG = "AVG";
  public static final String JSON_MAX3 = "MAX3";
  public static final String JSON_FQ_NEW = "FQ_NEW";
  public static final String JSON_VALUE = "VALUE";
  public static final String JSON_AVG_MAX3 = "AVG_MAX3";
  public static final String JSON_AVG_BASIN = "AVG_BASIN";
  /**
   * "schema" is a separate key from JSON_SCHEME's "SCHEME", differing in spelling and case.
   */
  public static final String JSON_SCHEMA = "schema";
  public static final String JSON_TAG = "tag";
  public static final String JSON_FPATH = "FPATH";
  public static final String JSON_TOWNNAME = "town_name";
  public static final String JSON_COUNTYNAME = "county_name";
  /**
   * "rain_val" here is the same text as JSON_BXSK_rain_val.
   */
  public static final String JSON_RAINVALUE = "rain_val";
  public static final String JSON_DESC = "DESC";
  public static final String JSON_ASC = "ASC";
  public static final String JSON_XGZL = "XGZL";
  public static final String JSON_LJTJ = "LJTJ";
  public static final String JSON_DLSJY = "DLSJY";
  public static final String JSON_LJTJ_TOWN = "LJTJ_TOWN";
  public static final String JSON_QYTJ = "QYTJ";
  public static final String JSON_KANGHANG = "KANGHANG";
  public static final String JSON_ZYKZZ = "ZYKZZ";
  public static final String JSON_FANGXUN = "FANGXUN";
  public static final String JSON_SCALE = "SCALE";
  public static final String JSON_SCALELEVEL = "SCALELEVEL";
  public static final String JSON_CITY = "CITY";
  public static final String JSON_SHENG = "SHENG";
  public static final String JSON_SHI = "SHI";
  public static final String JSON_XIAN = "XIAN";
  public static final String JSON_SHIXIAN = "SHIXIAN";
  public static final String JSON_JYFBT = "JYFBT";
  public static final String JSON_BASIN1 = "BASIN1";
  public static final String JSON_BASIN2 = "BASIN2";
  public static final String JSON_BASIN3 = "BASIN3";
  public static final String JSON_PATH = "PATH";
  /**
   * "LGTD" pairs with JSON_LTTD ("LTTD") as its own coordinate keys, separate from "LNG"/"LAT" and
   * "longitude"/"latitude".
   */
  public static final String JSON_LGTD = "LGTD";
  /**
   * Each F_ key here is a plain key from above with "F_" put in front, so JSON_F_SHI ("F_SHI") and
   * JSON_SHI ("SHI") are separate keys.
   */
  public static final String JSON_F_AREA = "F_AREA";
  public static final String JSON_F_SHENG = "F_SHENG";
  public static final String JSON_F_SHI = "F_SHI";
  public static final String JSON_F_XIAN = "F_XIAN";
  public static final String JSON_F_LY = "F_LY";
  public static final String JSON_F_BASIN1 = "F_BASIN1";
  public static final String JSON_F_BASIN2 = "F_BASIN2";
  public static final String JSON_F_BASIN3 = "F_BASIN3";
  /**
   * The value is "F_ATCUNIT", with the letters ATC where the constant name has ACT; only the value
   * is used, matching the "Atc" spelling in JSON_defaultAtcunit.
   */
  public static final String JSON_F_ACTUNIT = "F_ATCUNIT";

  public static final String JSON_MYLTJ_CITY = "MYLTJ_CITY";
  public static final String JSON_MYL_FBTTITLE = "MYL_FBTTITLE";
  public static final String JSON_MYLTJ_FBT = "MYLTJ_FBT";
  public static final String JSON_MYLTJ_FBT_NEW = "MYLTJ_FBT_NEW";
  public static final String JSON_MYLTJ_LY = "MYLTJ_LY";
  public static final String JSON_CX = "CX";

  public static final String JSON_CNAME = "CNAME";

  public static final String JSON_UNAME = "UNAME";

  /**
   * "address" is its own key, distinct from "unit_address" (JSON_unit_address).
   */
  public static final String JSON_ADDRESS = "address";
  public static final String JSON_strong = "strong";
  public static final String JSON_strong_type = "strong_type";

  /**
   * This upper-case "ID" is the third id key, beside "_id" and "id".
   */
  public static final String JSON_UPPER_ID = "ID";

  public static final String JSON_MEDIALISTURL = "MEDIALISTURL";
  /**
   * The value is "RECORDURL", which is spelled differently from the constant name, so search by
   * the value.
   */
  public static final String JSON_REOCRDURL = "RECORDURL";

  public static final String JSON_STATU = "STATU";

  /**
   * 网络地图相关
   */
  public static final String JSON_ZOOM = "ZOOM";
  public static final String JSON_min_zoom = "min_zoom";
  public static final String JSON_max_zoom = "max_zoom";
  public static final String JSON_type_name = "type_name";
  public static final String JSON_full_url = "full_url";
  public static final String JSON_directory_parent_id = "directory_parent_id";
  public static final String JSON_is_current = "is_current";

  /**
   * "area_code" has an underscore and JSON_areacode's "areacode" does not, so they are two keys.
   */
  public static final String JSON_area_code = "area_code";
  public static final String JSON_area_name = "area_name";
  public static final String JSON_city_name = "city_name";
  public static final String JSON_city_code = "city_code";
  /**
   * 联系人
   */
  public static final String JSON_leader_id = "leader_id";
  public static final String JSON_leader_name = "leader_name";
  /**
   * department, camera_id, vdnm and type have no JSON_ prefix, and each name equals its value.
   */
  public static final String department = "department";
  public static final String JSON_duty = "duty";
  public static final String camera_id = "camera_id";
  public static final String vdnm = "vdnm";
  /**
   * Holds "type", the same value as JSON_type, so both names read one key.
   */
  public static final String type = "type";
  public static final String JSON_sets = "sets";
  public static final String JSON_isdirectory = "isdirectory";
  public static final String JSON_tfbh = "tfbh";
  public static final String JSON_code = "code";
  public static final String JSON_contact_id = "contact_id";
  public static final String JSON_isatphone = "isatphone";
  public static final String JSON_mobileid = "mobileid";
  public static final String JSON_msg_id = "msg_id";
  public static final String JSON_user_id = "user_id";
  public static final String JSON_user_name = "user_name";
  public static final String JSON_area_rate = "area_rate";

  public static final String JSON_URL_RADAR_RAINFALL = "RADAR_RAINFALL";
  /**
   * The value has a _NEW suffix, "AREA_EXTREME_NEW", that the constant name lacks.
   */
  public static final String JSON_URL_AREA_EXTREME = "AREA_EXTREME_NEW";
  public static final String JSON_IMAGEDETAIL = "IMAGEDETAIL";
  /**
   * Lower-case "id" differs from "_id" and "ID".
   */
  public static final String JSON_id = "id";
  /**
   * This is the same text as the field named type above.
   */
  public static final String JSON_type = "type";

  public static final String JSON_PARENTID = "PARENTID";
  public static final String JSON_OFFLINE_WEB_URL = "OFFLINE_WEB_URL";
  public static final String JSON_forecast_time = "forecast_time";
  public static final String JSON_file_path = "file_path";
  public static final String JSON_file_title = "file_title";
  public static final String JSON_basin_name = "basin_name";
  public static final String JSON_signl_level = "signl_level";
  public static final String JSON_levelduration = "levelduration";

  public static final String JSON_news_title = "news_title";
  public static final String JSON_message = "message";
  public static final String JSON_error_code = "error_code";

  public static final String JSON_SQXX_ALL_STATION_URL = "SQXX_ALL_STATION_URL";
  public static final String JSON_YQXX_ALL_STATION_URL = "YQXX_ALL_STATION_URL";

  public static final String JSON_STATION_RANGE_PREFIX_PROVINCE = "STATION_RANGE_PREFIX_PROVINCE";
  public static final String JSON_STATION_RANGE_PREFIX_ALL = "STATION_RANGE_PREFIX_ALL";
  /**
   * The value is "MEDIA_UPLOAD", without the URL suffix in the constant name.
   */
  public static final String JSON_MEDIA_UPLOAD_URL = "MEDIA_UPLOAD";
  public static final String JSON_MEDIA_DOWNLOAD_PREFIX = "MEDIA_DOWNLOAD_PREFIX";

  public static final String JSON_RIAN_WARN_URL = "RIAN_WARN_URL";
  public static final String JSON_PUSH_SFW_URL = "PUSH_SFW_URL";
  public static final String JSON_WARNNM = "WARNNM";
  /**
   * Label text that goes with the WARNNM key, like the other _TEXT fields.
   */
  public static final String JSON_WARNNM_TEXT = "预警名称";
  /**
   * The value is "DANGERLEVEL" with no underscore, although the constant name has one.
   */
  public static final String JSON_DANGER_LEVEL = "DANGERLEVEL";
  /**
   * The value is "DANGER_RECORDLIST", with no underscore between RECORD and LIST.
   */
  public static final String JSON_DANGER_RECORD_LIST_URL = "DANGER_RECORDLIST";

  public static final String JSON_ENNMTYPE_URL = "ENNMTYPE";
  /**
   * The mixed-case "EnnmType" and "XqType" are matched exactly, and "EnnmType" is a separate key
   * from "ENNMTYPE" above.
   */
  public static final String JSON_EnnmType = "EnnmType";
  public static final String JSON_XqType = "XqType";

  /*********************
   * 服务范围数据字段
   **********************************************************************/
  public static final String JSON_SQFW_ALL = "sqfw$all";
  public static final String JSON_SQFW_ZYKZZ = "sqfw$major";
  public static final String JSON_SQFW_SHUIKU = "sqfw$reservoir";
  public static final String JSON_SQFW_CHAOXI = "sqfw$tide";
  public static final String JSON_SQFW_CHAOJING = "sqfw$warn";

  /*********************
   * 雨情范围数据字段
   **********************************************************************/
  public static final String JSON_YQFW_ALL = "yqfw$all";
  public static final String JSON_YQFW_DUANSHI = "yqfw$dsqy";
  public static final String JSON_YQFW_JIZHI = "yqfw$jzyl";
  public static final String JSON_YQFW_LIANGJITONGJI = "yqfw$ljtj";
  public static final String JSON_YQFW_QUYU = "yqfw$qyjy";

  /**
   * "ADNM" and "ADCD" each come with a Chinese _TEXT label field, and the label and the key are
   * different strings.
   */
  public static final String JSON_ADNM = "ADNM";
  public static final String JSON_ADNM_TEXT = "行政区划";
  public static final String JSON_ADCD = "ADCD";
  public static final String JSON_ADCD_TEXT = "行政区划码";


  // ##################分享功能〉〉〉〉〉〉〉〉
  public static final String JSON_SHARE = "SHARE";
  public static final String JSON_SHARE_URL = "SHARE_URL";
  public static final String JSON_SHARE_MSG = "SHARE_MSG";

  public static final String JSON_parent_id = "parent_id";
  public static final String JSON_directory_id = "directory_id";
  public static final String JSON_directory_name = "directory_name";
  public static final String JSON_sonusers = "sonusers";
  public static final String JSON_sonorg = "sonorg";
  public static final String JSON_position = "position";
  /**
   * "Remark" and "remark" differ only in case and are distinct keys.
   */
  public static final String JSON_REMARK = "Remark";
  public static final String JSON_remark = "remark";
  /**
   * "phone", "phone2" and "phone3" are three keys, and "isatphone" and "isatphone2" are a separate
   * pair.
   */
  public static final String JSON_phone = "phone";
  public static final String JSON_phone2 = "phone2";
  public static final String JSON_phone3 = "phone3";

  public static final String JSON_isatphone2 = "isatphone2";

  /**
   * Holds "time", the same text as JSON_BXSK_time.
   */
  public static final String JSON_time = "time";
  public static final String JSON_week = "week";
  public static final String JSON_wind_speed = "wind_speed";
  public static final String JSON_wind_dir = "wind_dir";
  public static final String JSON_wind_power = "wind_power";
  /**
   * Despite its upper-case name, the value is the lower-case "data", the same as JSON_data.
   */
  public static final String JSON_DATA = "data";
  public static final String JSON_warn_info = "warn_info";
  public static final String JSON_isselected = "isselected";

  /**
   * The value "GETSTATION" differs from the constant name.
   */
  public static final String JSON_STATIONURL = "GETSTATION";

  public static final String JSON_CURRENTPAGE = "CURRENTPAGE";
  public static final String JSON_DEFAULT_AREA_NAME = "DEFAULT_AREA_NAME";
  public static final String JSON_EXTREMA = "extrema";
  /**
   * The value is "ischeck", without the "ed" ending that the name has.
   */
  public static final String JSON_ISCHECKED = "ischeck";
  public static final String JSON_PASSWORD = "PASSWORD";
  public static final String JSON_RECT = "RECT";
  public static final String JSON_REPORT = "REPORT";
  public static final String JSON_SCHEME_APPCODE = "SCHEME_APPCODE";
  /**
   * The value is the lower-case "success", unlike most upper-case keys here.
   */
  public static final String JSON_SUCCESS = "success";
  public static final String JSON_UPDATE = "UPDATE";

  public static final String JSON_area_level = "area_level";
  /**
   * "areacode" has no underscore, unlike "area_code".
   */
  public static final String JSON_areacode = "areacode";
  public static final String JSON_atta_id = "atta_id";
  public static final String JSON_begin_time = "begin_time";
  public static final String JSON_begin_val = "begin_val";
  public static final String JSON_color = "color";
  public static final String JSON_content = "content";
  public static final String JSON_create_time = "create_time";
  public static final String JSON_createtime = "createtime";
  public static final String JSON_current_level = "current_level";
  public static final String JSON_data = "data";
  public static final String JSON_data_time = "data_time";
  /**
   * Three day-duty slots (first, second, third) each have a name key and an "_id" key, and the
   * night-duty group below repeats the pattern, giving twelve keys.
   */
  public static final String JSON_day_duty_first = "day_duty_first";
  public static final String JSON_day_duty_first_id = "day_duty_first_id";
  public static final String JSON_day_duty_second = "day_duty_second";
  public static final String JSON_day_duty_second_id = "day_duty_second_id";
  public static final String JSON_day_duty_third = "day_duty_third";
  public static final String JSON_day_duty_third_id = "day_duty_third_id";
  /**
   * "defaultAtcunit" and "defaultAtcunit2" are separate keys.
   */
  public static final String JSON_defaultAtcunit = "defaultAtcunit";
  public static final String JSON_defaultAtcunit2 = "defaultAtcunit2";
  public static final String JSON_descriptions = "descriptions";
  public static final String JSON_driver_id = "driver_id";
  public static final String JSON_driver_name = "driver_name";
  public static final String JSON_email = "email";
  public static final String JSON_end_time = "end_time";
  public static final String JSON_end_val = "end_val";
  /**
   * "enddrp" pairs with "startdrp", defined further down.
   */
  public static final String JSON_enddrp = "enddrp";
  public static final String JSON_ensure_val = "ensure_val";
  public static final String JSON_error = "error";
  public static final String JSON_extrema_hour = "extrema_hour";
  public static final String JSON_fax = "fax";
  public static final String JSON_file_type = "file_type";
  public static final String JSON_forecast = "forecast";
  public static final String JSON_grade = "grade";
  public static final String JSON_grade_data = "grade_data";
  public static final String JSON_grade_range = "grade_range";
  public static final String JSON_grade_val = "grade_val";
  public static final String JSON_isoline_path = "isoline_path";
  /**
   * The label zoom keys are separate from "min_zoom" and "max_zoom".
   */
  public static final String JSON_label_max_zoom = "label_max_zoom";
  public static final String JSON_label_min_zoom = "label_min_zoom";
  public static final String JSON_latitude = "latitude";
  public static final String JSON_log = "log";
  public static final String JSON_longitude = "longitude";
  public static final String JSON_move_dir = "move_dir";
  public static final String JSON_move_speed = "move_speed";
  public static final String JSON_msg_content = "msg_content";
  public static final String JSON_name = "name";
  public static final String JSON_ne = "ne";
  public static final String JSON_night_duty_first = "night_duty_first";
  public static final String JSON_night_duty_first_id = "night_duty_first_id";
  public static final String JSON_night_duty_second = "night_duty_second";
  public static final String JSON_night_duty_second_id = "night_duty_second_id";
  public static final String JSON_night_duty_third = "night_duty_third";
  public static final String JSON_night_duty_third_id = "night_duty_third_id";
  public static final String JSON_nw = "nw";
  public static final String JSON_otq_val = "otq_val";
  public static final String JSON_over_ensure_val = "over_ensure_val";
  public static final String JSON_over_warn_val = "over_warn_val";
  public static final String JSON_points = "points";
  public static final String JSON_pops = "pops";
  public static final String JSON_power = "power";
  public static final String JSON_pressure = "pressure";
  public static final String JSON_previewpath = "previewpath";
  public static final String JSON_publish_time = "publish_time";
  /**
   * The radius keys combine a number with an optional "_quad" suffix, so "radius7" and
   * "radius7_quad" are two distinct keys.
   */
  public static final String JSON_radius10 = "radius10";
  public static final String JSON_radius10_quad = "radius10_quad";
  public static final String JSON_radius12_quad = "radius12_quad";
  public static final String JSON_radius7 = "radius7";
  public static final String JSON_radius7_quad = "radius7_quad";
  public static final String JSON_rain_isonline = "rain_isonline";
  public static final String JSON_real_name = "real_name";
  public static final String JSON_relative_path = "relative_path";
  public static final String JSON_se = "se";
  public static final String JSON_send_time = "send_time";
  public static final String JSON_speed = "speed";
  public static final String JSON_startdrp = "startdrp";
  public static final String JSON_state = "state";
  public static final String JSON_station_id = "station_id";
  public static final String JSON_station_name = "station_name";
  public static final String JSON_status = "status";
  public static final String JSON_status_code = "status_code";
  public static final String JSON_status_text = "status_text";
  /**
   * Lower-case "stnm" differs from JSON_STNM's "STNM".
   */
  public static final String JSON_stcd = "stcd";
  public static final String JSON_stnm = "stnm";
  public static final String JSON_sum_val = "sum_val";
  public static final String JSON_sw = "sw";
  public static final String JSON_temperature = "temperature";
  public static final String JSON_time_interval = "time_interval";
  public static final String JSON_title = "title";
  public static final String JSON_unit_address = "unit_address";
  public static final String JSON_unit_code = "unit_code";
  public static final String JSON_unit_fax = "unit_fax";
  public static final String JSON_unit_id = "unit_id";
  public static final String JSON_unit_name = "unit_name";
  public static final String JSON_url = "url";
  public static final String JSON_val = "val";
  /**
   * Holds "w_val", the same text as JSON_BXSK_w_val.
   */
  public static final String JSON_w_val = "w_val";
  public static final String JSON_warn_duration = "warn_duration";
  public static final String JSON_warn_val = "warn_val";
  public static final String JSON_wave_height = "wave_height";
  public static final String JSON_weather_situation = "weather_situation";
  /**
   * The value is "workunit" with no underscore, although the constant name has one.
   */
  public static final String JSON_work_unit = "workunit";
}
