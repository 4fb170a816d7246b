/*
 * Holds a stock code with its nameCh, nameEn, nameSc and nameAlt strings. getLocalizedName picks
 * between nameCh and nameEn from the SettingHelper language checks, and getDisplayCode shows
 * nameSc in place of code when it is not empty.
 */
package app.quote2;

import com.talrotia.library.external.utils.SettingHelper;

public class StockStruct {
		String code;
		String nameCh;
		String nameEn;
		String nameSc;
		String nameAlt;
		
	/**
	 * This form leaves nameSc null, so getDisplayCode returns code for it.
	 */
	public StockStruct(String code, String namech, String nameen){
		this.code = code ;
		this.nameCh = namech;
		this.nameEn = nameen ;
	}
	public StockStruct(String code, String namech, String nameen, String nameSc){
		this.code = code ;
		this.nameCh = namech;
		this.nameEn = nameen ;
		this.nameSc = nameSc ;
	}
	public String getCode(){
		 return code;
	 }
	 public String getNameSc(){
		 return nameSc;
	 }
	 public String getNameAlt(){
		 return nameAlt;
	 }
	 /**
	  * Languages 0 and 1 prefer nameCh and fall back to nameEn when it is null or empty, language
	  * 2 does the reverse, and any other returns nameEn even if empty.
	  */
	 public String getLocalizedName() {
		 if (SettingHelper.checkLan(0) || SettingHelper.checkLan(1)) {
			 return (nameCh == null || nameCh.equals("") ? nameEn : nameCh);
		 } else if (SettingHelper.checkLan(2)) {
			 return (nameEn == null || nameEn.equals("") ? nameCh : nameEn);
		 } else {
			 return nameEn;
		 }
	 }
	 public String getNameCh(){
		 return nameCh;
	 }
	 public String getNameEn(){
		 return nameEn;
	 }

	 public void setNameAlt(String nameAlt){
		 this.nameAlt = nameAlt;
	 }

	@Override
	public String toString(){
		return "StockStruct [code=" + code + ", namech=" + nameCh + ", nameen=" + nameEn + "]";
	}
	
	/** The code to show: a US result keeps its plain code in nameSc, others show code. */
	public String getDisplayCode() {
		return nameSc == null || nameSc.equals("") ? code : nameSc;
	}
}
