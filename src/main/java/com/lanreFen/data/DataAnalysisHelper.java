/*
 * Decodes hex-encoded response frames from devices, stores the decoded values in a DeviceState
 * kept for each device id, and announces each frame on the default EventBus. dataAnalysis is the
 * entry point: it makes sure a DeviceState exists for the id, reads the frame type, and for a 0x03
 * frame picks a private parser by function code and register address. Each parser cuts fixed-width
 * hex fields out of the payload, reorders their byte pairs, converts them to numbers or text, and
 * writes them through DeviceState setters. Frames of type 0x00 and 0x04 are not parsed; they only
 * post a SetResultInfo with the result code and a success flag. The shared instance from
 * getInstance holds the deviceStateBuffer map that all callers read and write.
 */
package com.lanreFen.data;

import android.content.Context;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Works on hex text, two characters per byte. Every offset in the parsers is a character index, so
 * a 16-bit word spans 4 characters and a 32-bit value spans 8.
 */
public class DataAnalysisHelper {

	/**
	 * Set by getInstance on its first call. Because the field is public, any code that assigns it
	 * changes the instance that later calls receive.
	 */
	public static DataAnalysisHelper s_instance = null;

	/**
	 * Maps a device id to its decoded state. Entries are added by dataAnalysis and
	 * getDeviceStateByID and are never removed here. The parsers look up their target with
	 * get(strId) and depend on the entry already being present.
	 */
	public HashMap<String, DeviceState> deviceStateBuffer = new HashMap<String, DeviceState>();

	/**
	 * Frame layout as read here: chars 6–8 hold the frame type, 8–10 the function code, and 12–16
	 * the register address. For 0x03 frames the payload runs from char 16 to two characters before
	 * the end, so the final byte is not passed to the parsers. A string shorter than 8 characters
	 * makes substring throw StringIndexOutOfBoundsException before any frame type is checked.
	 */
	public void dataAnalysis(String strData, String strId, Context context) {

		// The entry must be created before any parser runs, because every parser calls
		// deviceStateBuffer.get(strId) without a null check. Once an id is present, later frames
		// reuse its existing state and the Context passed with them is not used.
		if(deviceStateBuffer.get(strId) == null){
			deviceStateBuffer.put(strId, new DeviceState(strId,context));
		}

		// Only the types "03", "00" and "04" are handled. For any other type, the DeviceState
		// entry above is still created, but nothing is parsed and no event is posted.
		if (strData.substring(6, 8).equals("03")) {
			//0x03响应帧；

			String funcCode = strData.substring(8, 10);
			// The address travels low byte first. For example, "0100" becomes "0001" on the next
			// line, which parses to 1.
			String adrCode  = strData.substring(12, 16);
			adrCode = adrCode.substring(2, 4) + adrCode.substring(0, 2);
			int int_adrCode = Integer.parseInt(adrCode, 16);
			// funcCode is parsed again in each branch, and the branches are checked in order. If
			// two BaseVolume constants had the same value, only the first matching branch would
			// run.
			if(Integer.parseInt(funcCode,16) == BaseVolume.CODE_QUERY_RUN){
				//运行数据
				deviceRunState(strData.substring(16, strData.length()-2),strId);
			}else if(Integer.parseInt(funcCode,16) == BaseVolume.CODE_QUERY_CELL_STATE){
				//铅酸电池基本参数
				if(int_adrCode == 1)
					getCellInfo(strData.substring(16, strData.length()-2),strId);
			}else if(Integer.parseInt(funcCode,16) == 2){
				//系统运行记录
				if(int_adrCode == 1)
					getRunLogInfo(strData.substring(16, strData.length()-2),strId);
				else if(int_adrCode == 3){
					// For function 2 at address 3, the first word of the payload is taken as the
					// device address. This writes through the same setAddr that getRunLogInfo
					// uses.
					String rev = strData.substring(16, strData.length() - 2);
					String devAddr = rev.substring(2, 4) + rev.substring(0, 2);
					int int_devAddr = Integer.parseInt(devAddr,16);
					deviceStateBuffer.get(strId).setAddr(int_devAddr);
				}
			}else if(Integer.parseInt(funcCode,16) == BaseVolume.CODE_QUERY_FUZAI){
				//负载控制参数
				if(int_adrCode == 1)
					getFuZaiInfo(strData.substring(16, strData.length()-2),strId);
			}else if(Integer.parseInt(funcCode,16) == BaseVolume.CODE_QUERY_BAOHU){
				//保护参数
				if(int_adrCode == 1)
					getBaoHuInfo(strData.substring(16, strData.length()-2),strId);
			}else if(Integer.parseInt(funcCode,16) == BaseVolume.CODE_QUERY_VER){
				//设备版本信息;
				if(int_adrCode == 1)
					getDeviceVersion(strData.substring(16, strData.length()-2),strId);
			}else if(Integer.parseInt(funcCode,16) == 9){

			     // For function 9, only address 0x04 is decoded. Other addresses still reach the
			     // MessageInfo post below.
			     String rev = strData.substring(16, strData.length()-2);

				 if(int_adrCode == 0x04) {
					 String temperature  = rev.substring(0, 4);

					 temperature = temperature.substring(2, 4) + temperature.substring(0, 2);
					 int int_temperature = Integer.parseInt(temperature, 16);
					 // A raw word of 0 sets the flag to true, and any other value sets it to
					 // false.
					 deviceStateBuffer.get(strId).setSheShiDu((int_temperature==0)?true:false);
					 // A payload longer than one word goes to getLiCellInfo. That method reads the
					 // first word again and sets the same flag before it decodes the voltages.
					 if(rev.length() > 4)//锂电池参数
						 getLiCellInfo(rev,strId);
				 }
			}else if(Integer.parseInt(funcCode,16) == BaseVolume.CODE_QUERY_ELE_DATA){
			//历史数据；
				String rev = strData.substring(16, strData.length()-2);
				// Address 1 holds the monthly generation values and 0x19 the monthly consumption
				// values. 0x31 and 0x6d belong to the daily generation parser, and 0x6f and 0xab
				// to the daily consumption parser. Any other address is ignored.
				if(int_adrCode == 1)
					analysisDataByFaMonth(rev,strId);
				else if(int_adrCode == 0x19)
					analysisDataByYongMonth(rev,strId);
				else if(int_adrCode== 0x31 || int_adrCode== 0x6d)
					analysisDataByFaDay(rev,int_adrCode,strId);
				else if(int_adrCode== 0x6f || int_adrCode== 0xab)
					analysisDataByYongDay(rev,int_adrCode,strId);


			}


			// The event is posted after the parsing, so a subscriber that reads the DeviceState
			// sees the values just stored. It is posted for every 0x03 frame, including function
			// codes and addresses that were not decoded.
			EventBus.getDefault().post(new MessageInfo(Integer.parseInt(funcCode,16),int_adrCode,strId));
		}else if(strData.substring(6, 8).equals("00")){
			//0x00响应帧；
			String resultCode = strData.substring(8, 10);
			// A type 0x00 frame is reported as success, with the byte at chars 8–10 as its result
			// code. No DeviceState field is changed.
			EventBus.getDefault().post(new SetResultInfo(Integer.parseInt(resultCode,16),true,strId));
		}else if(strData.substring(6, 8).equals("04")){
			//0x04响应帧；
			String resultCode = strData.substring(8, 10);
			// A type 0x04 frame posts the same kind of event, but with the success flag set to
			// false.
			EventBus.getDefault().post(new SetResultInfo(Integer.parseInt(resultCode,16),false,strId));
		}


	}

	/**
	 * Reads ten 16-bit little-endian words from payload chars 0–40. The four voltages and two
	 * currents are divided by 10, and the other words are stored as raw integers. The payload must
	 * hold at least 40 characters, or substring throws.
	 */
	private void getCellInfo(String rev, String strId) {
		String batType  = rev.substring(0, 4);
		batType = batType.substring(2, 4) + batType.substring(0, 2);
		int int_batType = Integer.parseInt(batType, 16);

		String batSysType  = rev.substring(4, 8);
		batSysType = batSysType.substring(2, 4) + batSysType.substring(0, 2);
		int int_batSysType = Integer.parseInt(batSysType, 16);

		String bulkVolt  = rev.substring(8, 12);
		bulkVolt = bulkVolt.substring(2, 4) + bulkVolt.substring(0, 2);
		int int_bulkVolt = Integer.parseInt(bulkVolt, 16);
		// Dividing by 10 gives one decimal place. For example, raw "2401" becomes "0124", which is
		// 292, giving 29.2.
		float float_bulkVolt = int_bulkVolt/(float)10;

		String floatVolt  = rev.substring(12, 16);
		floatVolt = floatVolt.substring(2, 4) + floatVolt.substring(0, 2);
		int int_floatVolt = Integer.parseInt(floatVolt, 16);
		float float_floatVolt = int_floatVolt/(float)10;

		String maxChgCurr  = rev.substring(16, 20);
		maxChgCurr = maxChgCurr.substring(2, 4) + maxChgCurr.substring(0, 2);
		int int_maxChgCurr = Integer.parseInt(maxChgCurr, 16);
		float float_maxChgCurr = int_maxChgCurr/(float)10;

		String maxDisChgCurr  = rev.substring(20, 24);
		maxDisChgCurr = maxDisChgCurr.substring(2, 4) + maxDisChgCurr.substring(0, 2);
		int int_maxDisChgCurr = Integer.parseInt(maxDisChgCurr, 16);
		float float_maxDisChgCurr = int_maxDisChgCurr/(float)10;

		String equalizeChgVolt  = rev.substring(24, 28);
		equalizeChgVolt = equalizeChgVolt.substring(2, 4) + equalizeChgVolt.substring(0, 2);
		int int_equalizeChgVolt = Integer.parseInt(equalizeChgVolt, 16);
		float float_equalizeChgVolt = int_equalizeChgVolt/(float)10;

		// Stored without scaling, unlike the voltage and current fields before it.
		String equalizeChgTime  = rev.substring(28, 32);
		equalizeChgTime = equalizeChgTime.substring(2, 4) + equalizeChgTime.substring(0, 2);
		int int_equalizeChgTime = Integer.parseInt(equalizeChgTime, 16);

		String loadUseSel  = rev.substring(32, 36);
		loadUseSel = loadUseSel.substring(2, 4) + loadUseSel.substring(0, 2);
		int int_loadUseSel = Integer.parseInt(loadUseSel, 16);

		String batSerialNUM  = rev.substring(36, 40);
		batSerialNUM = batSerialNUM.substring(2, 4) + batSerialNUM.substring(0, 2);
		int int_batSerialNUM = Integer.parseInt(batSerialNUM, 16);

		// All values are decoded before the first setter runs. A malformed field therefore throws
		// before anything is stored, and the state keeps its earlier values.
		deviceStateBuffer.get(strId).setBatType(int_batType);
		deviceStateBuffer.get(strId).setBatSysType(int_batSysType);
		deviceStateBuffer.get(strId).setBulkVolt(float_bulkVolt);
		deviceStateBuffer.get(strId).setFloatVolt(float_floatVolt);
		deviceStateBuffer.get(strId).setMaxChgCurr(float_maxChgCurr);
		deviceStateBuffer.get(strId).setMaxDisChgCurr(float_maxDisChgCurr);
		deviceStateBuffer.get(strId).setEqualizeChgVolt(float_equalizeChgVolt);
		deviceStateBuffer.get(strId).setEqualizeChgTime(int_equalizeChgTime);
		deviceStateBuffer.get(strId).setLoadUseSel(int_loadUseSel);
		deviceStateBuffer.get(strId).setBatSerialNUM(int_batSerialNUM);


	}

	/**
	 * Chars 4–12 are not read. The decoded fields start at char 12 and run through char 36, so the
	 * payload needs at least 36 characters. Each of the six voltages is divided by 10.
	 */
	private void getLiCellInfo(String rev, String strId) {
		String temperature  = rev.substring(0, 4);
		temperature = temperature.substring(2, 4) + temperature.substring(0, 2);
		int int_temperature = Integer.parseInt(temperature, 16);


		// For example, "9001" becomes "0190", which is 400, giving 40.0.
		String ionChargeV  = rev.substring(12, 16);
		ionChargeV = ionChargeV.substring(2, 4) + ionChargeV.substring(0, 2);
		int int_ionChargeV = Integer.parseInt(ionChargeV, 16);
		float float_ionChargeV = int_ionChargeV/(float)10;

		String ionRateV  = rev.substring(16, 20);
		ionRateV = ionRateV.substring(2, 4) + ionRateV.substring(0, 2);
		int int_ionRateV = Integer.parseInt(ionRateV, 16);
		float float_ionRateV = int_ionRateV/(float)10;

		String ionUnderV  = rev.substring(20, 24);
		ionUnderV = ionUnderV.substring(2, 4) + ionUnderV.substring(0, 2);
		int int_ionUnderV = Integer.parseInt(ionUnderV, 16);
		float float_ionUnderV = int_ionUnderV/(float)10;

		String ionOverV  = rev.substring(24, 28);
		ionOverV = ionOverV.substring(2, 4) + ionOverV.substring(0, 2);
		int int_ionOverV = Integer.parseInt(ionOverV, 16);
		float float_ionOverV = int_ionOverV/(float)10;

		String ionUnderVBack  = rev.substring(28, 32);
		ionUnderVBack = ionUnderVBack.substring(2, 4) + ionUnderVBack.substring(0, 2);
		int int_ionUnderVBack = Integer.parseInt(ionUnderVBack, 16);
		float float_ionUnderVBack = int_ionUnderVBack/(float)10;

		String ionOverVBack  = rev.substring(32, 36);
		ionOverVBack = ionOverVBack.substring(2, 4) + ionOverVBack.substring(0, 2);
		int int_ionOverVBack = Integer.parseInt(ionOverVBack, 16);
		float float_ionOverVBack = int_ionOverVBack/(float)10;


		// This repeats the temperature flag that dataAnalysis has already set from the same first
		// word.
		deviceStateBuffer.get(strId).setSheShiDu((int_temperature==0)?true:false);
		deviceStateBuffer.get(strId).setIonChargeV(float_ionChargeV);
		deviceStateBuffer.get(strId).setIonRateV(float_ionRateV);
		deviceStateBuffer.get(strId).setIonUnderV(float_ionUnderV);
		deviceStateBuffer.get(strId).setIonOverV(float_ionOverV);
		deviceStateBuffer.get(strId).setIonUnderVBack(float_ionUnderVBack);
		deviceStateBuffer.get(strId).setIonOverVBack(float_ionOverVBack);

	}

	//解析运行数据
	private void deviceRunState(String rev, String strId) {
		// Decodes the run-data payload in order. It reads 16-bit words up to char 48, a 32-bit
		// value at chars 48–56, a fault word at 56–60, and an optional state word at 60–64. Most
		// words are unsigned. The battery temperature word is read as signed 16-bit.
		String mode  = rev.substring(0, 4);
		mode = mode.substring(2, 4) + mode.substring(0, 2);
		int int_mode = Integer.parseInt(mode, 16);

		String pvV  = rev.substring(4, 8);
		pvV = pvV.substring(2, 4) + pvV.substring(0, 2);
		int int_pvV = Integer.parseInt(pvV, 16);
		float float_pvV = int_pvV/(float)10;

		String batV  = rev.substring(8, 12);
		batV = batV.substring(2, 4) + batV.substring(0, 2);
		int int_batV = Integer.parseInt(batV, 16);
		float float_batV = int_batV/(float)10;

		String chgCurr  = rev.substring(12, 16);
		chgCurr = chgCurr.substring(2, 4) + chgCurr.substring(0, 2);
		int int_chgCurr = Integer.parseInt(chgCurr, 16);
		float float_chgCurr = int_chgCurr/(float)10;

		String outV  = rev.substring(16, 20);
		outV = outV.substring(2, 4) + outV.substring(0, 2);
		int int_outV = Integer.parseInt(outV, 16);
		float float_outV = int_outV/(float)10;

		String loadV  = rev.substring(20, 24);
		loadV = loadV.substring(2, 4) + loadV.substring(0, 2);
		int int_loadV = Integer.parseInt(loadV, 16);
		float float_loadV = int_loadV/(float)10;

		String loadC  = rev.substring(24, 28);
		loadC = loadC.substring(2, 4) + loadC.substring(0, 2);
		int int_loadC = Integer.parseInt(loadC, 16);
		float float_loadC = int_loadC/(float)10;

		// The two power words that follow are stored as raw integers, with no division by 10.
		String chgP  = rev.substring(28, 32);
		chgP = chgP.substring(2, 4) + chgP.substring(0, 2);
		int int_chgP = Integer.parseInt(chgP, 16);

		String loadP  = rev.substring(32, 36);
		loadP = loadP.substring(2, 4) + loadP.substring(0, 2);
		int int_loadP = Integer.parseInt(loadP, 16);

		String batTemp  = rev.substring(36, 40);
		String batTempHex = batTemp.substring(2,4) + batTemp.substring(0, 2);
		String batTempBits = BaseVolume.hexString2binaryString(batTempHex);
		int int_batTemp = 0;
		// The first binary digit is the sign bit. The loop below reads 16 digits, so batTempBits must
		// hold all 16, leading zeros included.
		if(batTempBits.substring(0,1).equalsIgnoreCase("0")) {
			// When the sign bit is 0, the word is a plain positive value, so the hex text is
			// parsed directly.
			int_batTemp = Integer.parseInt(batTempHex, 16);
		}
		else
		{
			// 16位补码转负数
			String invertedBits = "";
			// Building the one's complement and then applying -(n+1) gives the two's complement
			// value. For example, "FFF6" gives bits 1111111111110110, which invert to
			// 0000000000001001 = 9. The result is -(9+1) = -10.
			for(int i=0;i<16;i++)
			{
				if(batTempBits.substring(i,i+1).equals("1"))
					invertedBits += "0";
				else
					invertedBits += "1";
			}
			int int_batTemp_t = Integer.parseInt(invertedBits, 2);
			int_batTemp = -(int_batTemp_t+1);
		}


		String innerTemp  = rev.substring(40, 44);
		innerTemp = innerTemp.substring(2, 4) + innerTemp.substring(0, 2);
		int int_innerTemp = Integer.parseInt(innerTemp, 16);

		String nowBatCap  = rev.substring(44, 48);
		nowBatCap = nowBatCap.substring(2, 4) + nowBatCap.substring(0, 2);
		int int_nowBatCap = Integer.parseInt(nowBatCap, 16);

		// A 32-bit value is read as two 4-character halves, and each half goes through
		// BaseVolume.getReversingOfPosition. The high half comes first when the halves are joined
		// again.
		String dwCO2 = rev.substring(48, 56);
		String dwCO2_H = dwCO2.substring(0, 4);
		String dwCO2_L = dwCO2.substring(4);
		// Integer.parseInt accepts at most 7FFFFFFF. A larger joined value throws
		// NumberFormatException.
		dwCO2 = BaseVolume.getReversingOfPosition(dwCO2_H)+BaseVolume.getReversingOfPosition(dwCO2_L);
		int int_dwCO2 = Integer.parseInt(dwCO2, 16);

		String fault  = rev.substring(56, 60);
		fault = fault.substring(2, 4) + fault.substring(0, 2);
		// The fault word is stored as a binary string, not as a number. Each character stands for
		// one bit of the byte-swapped word.
		String strFault = BaseVolume.hexString2binaryString(fault);

		String strNowSystState = "";
		// The system state word, chars 60–64, is read when the payload holds it. A shorter payload
		// stores an empty string.
		if(rev.length()>=64){
		String nowSystState = rev.substring(60, 64);
		     nowSystState = nowSystState.substring(2, 4) + nowSystState.substring(0, 2);
		     strNowSystState = BaseVolume.hexString2binaryString(nowSystState);
		}
		// All fields are decoded before the setters run. A payload too short for chars 0–60 throws
		// before any run value is updated.
		deviceStateBuffer.get(strId).setMode(int_mode);
		deviceStateBuffer.get(strId).setPvV(float_pvV);
		deviceStateBuffer.get(strId).setBatV(float_batV);
		deviceStateBuffer.get(strId).setChgCurr(float_chgCurr);
		deviceStateBuffer.get(strId).setOutV(float_outV);
		deviceStateBuffer.get(strId).setLoadV(float_loadV);
		deviceStateBuffer.get(strId).setLoadC(float_loadC);
		deviceStateBuffer.get(strId).setChgP(int_chgP);
		deviceStateBuffer.get(strId).setLoadP(int_loadP);
		deviceStateBuffer.get(strId).setBatTemp(int_batTemp);
		deviceStateBuffer.get(strId).setInnerTemp(int_innerTemp);
		deviceStateBuffer.get(strId).setBatCap(int_nowBatCap);
		deviceStateBuffer.get(strId).setDwCO2(int_dwCO2);
		deviceStateBuffer.get(strId).setFault(strFault);
		deviceStateBuffer.get(strId).setStrNowSystemState(strNowSystState);

	}

	/**
	 * Reads load-control parameters from payload chars 0–64. The two switching voltages are
	 * divided by 10. Each of the four times is an 8-character field holding two byte-swapped
	 * words: the first word is passed to the hour setter and the second to the minute setter.
	 */
	private void getFuZaiInfo(String rev, String strId) {
		String loadMode1  = rev.substring(0, 4);
		loadMode1 = loadMode1.substring(2, 4) + loadMode1.substring(0, 2);
		int int_loadMode1 = Integer.parseInt(loadMode1, 16);

		String loadMode2  = rev.substring(4, 8);
		loadMode2 = loadMode2.substring(2, 4) + loadMode2.substring(0, 2);
		int int_loadMode2 = Integer.parseInt(loadMode2, 16);

		String loadOnPV  = rev.substring(8, 12);
		loadOnPV = loadOnPV.substring(2, 4) + loadOnPV.substring(0, 2);
		int int_loadOnPV = Integer.parseInt(loadOnPV, 16);
		float float_loadOnPV = int_loadOnPV/(float)10;

		String loadOffPV  = rev.substring(12, 16);
		loadOffPV = loadOffPV.substring(2, 4) + loadOffPV.substring(0, 2);
		int int_loadOffPV = Integer.parseInt(loadOffPV, 16);
		float float_loadOffPV = int_loadOffPV/(float)10;

		String turnOnDelay  = rev.substring(16, 20);
		turnOnDelay = turnOnDelay.substring(2, 4) + turnOnDelay.substring(0, 2);
		int int_turnOnDelay = Integer.parseInt(turnOnDelay, 16);

		String turnOffDelay  = rev.substring(20, 24);
		turnOffDelay = turnOffDelay.substring(2, 4) + turnOffDelay.substring(0, 2);
		int int_turnOffDelay = Integer.parseInt(turnOffDelay, 16);

		// For example, "06001E00" splits into "0600" and "1E00". These swap to 6 and 30, giving
		// hour 6 and minute 30.
		String aftOnTime  = rev.substring(24, 32);
		String aftOnTimeH = aftOnTime.substring(0, 4);
		String aftOnTimeL = aftOnTime.substring(4);

		// These time words are swapped inline. The 32-bit fields in the other parsers use
		// getReversingOfPosition instead.
		aftOnTimeH = aftOnTimeH.substring(2, 4) + aftOnTimeH.substring(0, 2);
		aftOnTimeL = aftOnTimeL.substring(2, 4) + aftOnTimeL.substring(0, 2);
		int int_aftOnTimeH = Integer.parseInt(aftOnTimeH, 16);
		int int_aftOnTimeL = Integer.parseInt(aftOnTimeL, 16);

		String aftOffTime  = rev.substring(32, 40);
		String aftOffTimeH = aftOffTime.substring(0, 4);
		String aftOffTimeL = aftOffTime.substring(4);

		aftOffTimeH = aftOffTimeH.substring(2, 4) + aftOffTimeH.substring(0, 2);
		aftOffTimeL = aftOffTimeL.substring(2, 4) + aftOffTimeL.substring(0, 2);
		int int_aftOffTimeH = Integer.parseInt(aftOffTimeH, 16);
		int int_aftOffTimeL = Integer.parseInt(aftOffTimeL, 16);

		String monOnTime  = rev.substring(40, 48);
		String monOnTimeH = monOnTime.substring(0, 4);
		String monOnTimeL = monOnTime.substring(4);

		monOnTimeH = monOnTimeH.substring(2, 4) + monOnTimeH.substring(0, 2);
		monOnTimeL = monOnTimeL.substring(2, 4) + monOnTimeL.substring(0, 2);
		int int_monOnTimeH = Integer.parseInt(monOnTimeH, 16);
		int int_monOnTimeL = Integer.parseInt(monOnTimeL, 16);

		String monOffTime  = rev.substring(48, 56);
		String monOffTimeH = monOffTime.substring(0, 4);
		String monOffTimeL = monOffTime.substring(4);

		monOffTimeH = monOffTimeH.substring(2, 4) + monOffTimeH.substring(0, 2);
		monOffTimeL = monOffTimeL.substring(2, 4) + monOffTimeL.substring(0, 2);
		int int_monOffTimeH = Integer.parseInt(monOffTimeH, 16);
		int int_monOffTimeL = Integer.parseInt(monOffTimeL, 16);

		// Status and enable words are stored as raw integers, with no scaling.
		String loadSts  = rev.substring(56, 60);
		loadSts = loadSts.substring(2, 4) + loadSts.substring(0, 2);
		int int_loadSts = Integer.parseInt(loadSts, 16);

		String time2Enable  = rev.substring(60, 64);
		time2Enable = time2Enable.substring(2, 4) + time2Enable.substring(0, 2);
		int int_time2Enable = Integer.parseInt(time2Enable, 16);



		deviceStateBuffer.get(strId).setLoadMode1(int_loadMode1);
		deviceStateBuffer.get(strId).setLoadMode2(int_loadMode2);
		deviceStateBuffer.get(strId).setLoadOnPV(float_loadOnPV);
		deviceStateBuffer.get(strId).setLoadOffPV(float_loadOffPV);
		deviceStateBuffer.get(strId).setTurnOnDelay(int_turnOnDelay);
		deviceStateBuffer.get(strId).setTurnOffDelay(int_turnOffDelay);
		deviceStateBuffer.get(strId).setAftOnHour(int_aftOnTimeH);
		deviceStateBuffer.get(strId).setAftOnMin(int_aftOnTimeL);
		deviceStateBuffer.get(strId).setAftOffHour(int_aftOffTimeH);
		deviceStateBuffer.get(strId).setAftOffMin(int_aftOffTimeL);
		deviceStateBuffer.get(strId).setMonOnHour(int_monOnTimeH);
		deviceStateBuffer.get(strId).setMonOnMin(int_monOnTimeL);
		deviceStateBuffer.get(strId).setMonOffHour(int_monOffTimeH);
		deviceStateBuffer.get(strId).setMonOffMin(int_monOffTimeL);
		deviceStateBuffer.get(strId).setLoadSts(int_loadSts);
		deviceStateBuffer.get(strId).setTime2Enable(int_time2Enable);


	}

	/**
	 * Reads the run log from payload chars 0–92. Eight 32-bit counters are joined from two halves
	 * through getReversingOfPosition. The address, fault, cycle, backlight and switch values are
	 * byte-swapped 16-bit words.
	 */
	private void getRunLogInfo(String rev, String strId) {
		String capacityAH  = rev.substring(0, 8);
		String capacityAH_H = capacityAH.substring(0, 4);
		String capacityAH_L = capacityAH.substring(4);
		// The high half is taken first, then the low half, and each is passed through
		// getReversingOfPosition. This parses with Integer.parseInt, which throws
		// NumberFormatException above 7FFFFFFF. The monthly and daily history parsers use
		// Long.parseLong for the same 8-character layout.
		capacityAH = BaseVolume.getReversingOfPosition(capacityAH_H)+BaseVolume.getReversingOfPosition(capacityAH_L);
		int int_capacityAH = Integer.parseInt(capacityAH, 16);

		// The same address is also written by the function 2, address 3 branch of dataAnalysis.
		// Whichever frame arrives last decides the stored value.
		String addr  = rev.substring(8, 12);
		addr = addr.substring(2, 4) + addr.substring(0, 2);
		int int_addr = Integer.parseInt(addr, 16);

		String lastFaultInfo  = rev.substring(12, 16);
		lastFaultInfo = lastFaultInfo.substring(2, 4) + lastFaultInfo.substring(0, 2);
		int int_lastFaultInfo = Integer.parseInt(lastFaultInfo, 16);

		String cycleCnt  = rev.substring(16, 20);
		cycleCnt = cycleCnt.substring(2, 4) + cycleCnt.substring(0, 2);
		int int_cycleCnt = Integer.parseInt(cycleCnt, 16);

		String todayEng = rev.substring(20, 28);
		String todayEng_H = todayEng.substring(0, 4);
		String todayEng_L = todayEng.substring(4);
		todayEng = BaseVolume.getReversingOfPosition(todayEng_H)+BaseVolume.getReversingOfPosition(todayEng_L);
		int int_todayEng = Integer.parseInt(todayEng, 16);

		String todayWorkTime = rev.substring(28, 36);
		String todayWorkTime_H = todayWorkTime.substring(0, 4);
		String todayWorkTime_L = todayWorkTime.substring(4);
		todayWorkTime = BaseVolume.getReversingOfPosition(todayWorkTime_H)+BaseVolume.getReversingOfPosition(todayWorkTime_L);
		int int_todayWorkTime = Integer.parseInt(todayWorkTime, 16);

		String monthEng = rev.substring(36, 44);
		String monthEng_H = monthEng.substring(0, 4);
		String monthEng_L = monthEng.substring(4);
		monthEng = BaseVolume.getReversingOfPosition(monthEng_H)+BaseVolume.getReversingOfPosition(monthEng_L);
		int int_monthEng = Integer.parseInt(monthEng, 16);

		String monthWorkTime = rev.substring(44, 52);
		String monthWorkTime_H = monthWorkTime.substring(0, 4);
		String monthWorkTime_L = monthWorkTime.substring(4);
		monthWorkTime = BaseVolume.getReversingOfPosition(monthWorkTime_H)+BaseVolume.getReversingOfPosition(monthWorkTime_L);
		int int_monthWorkTime = Integer.parseInt(monthWorkTime, 16);

		String totalEng = rev.substring(52, 60);
		String totalEng_H = totalEng.substring(0, 4);
		String totalEng_L = totalEng.substring(4);
		totalEng = BaseVolume.getReversingOfPosition(totalEng_H)+BaseVolume.getReversingOfPosition(totalEng_L);
		int int_totalEng = Integer.parseInt(totalEng, 16);

		String loadTodayEng = rev.substring(60, 68);
		String loadTodayEng_H = loadTodayEng.substring(0, 4);
		String loadTodayEng_L = loadTodayEng.substring(4);
		loadTodayEng = BaseVolume.getReversingOfPosition(loadTodayEng_H)+BaseVolume.getReversingOfPosition(loadTodayEng_L);
		int int_loadTodayEng = Integer.parseInt(loadTodayEng, 16);

		String loadMonthEng = rev.substring(68, 76);
		String loadMonthEng_H = loadMonthEng.substring(0, 4);
		String loadMonthEng_L = loadMonthEng.substring(4);
		loadMonthEng = BaseVolume.getReversingOfPosition(loadMonthEng_H)+BaseVolume.getReversingOfPosition(loadMonthEng_L);
		int int_loadMonthEng = Integer.parseInt(loadMonthEng, 16);

		String loadTotalEng = rev.substring(76, 84);
		String loadTotalEng_H = loadTotalEng.substring(0, 4);
		String loadTotalEng_L = loadTotalEng.substring(4);
		loadTotalEng = BaseVolume.getReversingOfPosition(loadTotalEng_H)+BaseVolume.getReversingOfPosition(loadTotalEng_L);
		int int_loadTotalEng = Integer.parseInt(loadTotalEng, 16);

		// The last two words of the layout end at char 92, so a payload shorter than that throws
		// here after the earlier fields have decoded. Nothing is stored in that case.
		String backlightTime = rev.substring(84, 88);
		backlightTime = backlightTime.substring(2, 4) + backlightTime.substring(0, 2);
		int int_backlightTime = Integer.parseInt(backlightTime, 16);

		String switchEnable = rev.substring(88, 92);
		switchEnable = switchEnable.substring(2, 4) + switchEnable.substring(0, 2);
		int int_switchEnable = Integer.parseInt(switchEnable, 16);

		deviceStateBuffer.get(strId).setCapacityAH(int_capacityAH);
		deviceStateBuffer.get(strId).setAddr(int_addr);
		deviceStateBuffer.get(strId).setLastFaultInfo(int_lastFaultInfo);
		deviceStateBuffer.get(strId).setCycleCnt(int_cycleCnt);
		deviceStateBuffer.get(strId).setTodayEng(int_todayEng);
		deviceStateBuffer.get(strId).setTodayWorkTime(int_todayWorkTime);
		deviceStateBuffer.get(strId).setMonthEng(int_monthEng);
		deviceStateBuffer.get(strId).setMonthWorkTime(int_monthWorkTime);
		deviceStateBuffer.get(strId).setTotalEng(int_totalEng);
		deviceStateBuffer.get(strId).setLoadTodayEng(int_loadTodayEng);
		deviceStateBuffer.get(strId).setLoadMonthEng(int_loadMonthEng);
		deviceStateBuffer.get(strId).setLoadTotalEng(int_loadTotalEng);
		deviceStateBuffer.get(strId).setBacklightTime(int_backlightTime);
		deviceStateBuffer.get(strId).setSwitchEnable(int_switchEnable);

	}


	/**
	 * Reads six 16-bit words from payload chars 0–24 and divides each by 10. For example, raw
	 * "9600" becomes "0096", which is 150, giving 15.0.
	 */
	private void getBaoHuInfo(String rev, String strId) {
		String loadOvp  = rev.substring(0, 4);
		loadOvp = loadOvp.substring(2, 4) + loadOvp.substring(0, 2);
		int int_loadOvp = Integer.parseInt(loadOvp, 16);
		float float_loadOvp = int_loadOvp/(float)10;

		String loadUvp  = rev.substring(4, 8);
		loadUvp = loadUvp.substring(2, 4) + loadUvp.substring(0, 2);
		int int_loadUvp = Integer.parseInt(loadUvp, 16);
		float float_loadUvp = int_loadUvp/(float)10;

		String batOvp  = rev.substring(8, 12);
		batOvp = batOvp.substring(2, 4) + batOvp.substring(0, 2);
		int int_batOvp = Integer.parseInt(batOvp, 16);
		float float_batOvp = int_batOvp/(float)10;

		String batOvB  = rev.substring(12, 16);
		batOvB = batOvB.substring(2, 4) + batOvB.substring(0, 2);
		int int_batOvB = Integer.parseInt(batOvB, 16);
		float float_batOvB = int_batOvB/(float)10;

		String batUvp  = rev.substring(16, 20);
		batUvp = batUvp.substring(2, 4) + batUvp.substring(0, 2);
		int int_batUvp = Integer.parseInt(batUvp, 16);
		float float_batUvp = int_batUvp/(float)10;

		String batUvB  = rev.substring(20, 24);
		batUvB = batUvB.substring(2, 4) + batUvB.substring(0, 2);
		int int_batUvB = Integer.parseInt(batUvB, 16);
		float float_batUvB = int_batUvB/(float)10;


		deviceStateBuffer.get(strId).setLoadOvp(float_loadOvp);
		deviceStateBuffer.get(strId).setLoadUvp(float_loadUvp);
		deviceStateBuffer.get(strId).setBatOvp(float_batOvp);
		deviceStateBuffer.get(strId).setBatOvB(float_batOvB);
		deviceStateBuffer.get(strId).setBatUvp(float_batUvp);
		deviceStateBuffer.get(strId).setBatUvB(float_batUvB);

	}

	/**
	 * Three fixed-width text fields are read: chars 0–32 (16 bytes) for the serial, 32–40 (4
	 * bytes) for the firmware, and 40–72 (16 bytes) for the model. Each field's hex is turned into
	 * text by BaseVolume.convertHexToString. The payload must hold 72 characters.
	 */
	private void getDeviceVersion(String rev, String strId) {
		String strID  = rev.substring(0, 32);
		String strFirmWareID  = rev.substring(32, 40);
		String strModel  = rev.substring(40, 72);

		strID = BaseVolume.convertHexToString(strID);
		strFirmWareID = BaseVolume.convertHexToString(strFirmWareID);
		strModel = BaseVolume.convertHexToString(strModel);

		deviceStateBuffer.get(strId).setSerialID(strID);
		deviceStateBuffer.get(strId).setFirmWare(strFirmWareID);
		deviceStateBuffer.get(strId).setModel(strModel);

	}

	/**
	 * 发电量月份数据解析；
	 */
	private void analysisDataByFaMonth(String rev,String strId){

		// Each 8-character chunk fills the next slot of Value_12_Fa, and the rest of the payload
		// is then shortened by 8.
		int index = 0;
		// The loop stops either when fewer than 8 characters remain or when the array is full.
		// Extra data is ignored. Slots not reached keep the values from earlier frames.
		while(rev.length() >= 8 && index < deviceStateBuffer.get(strId).Value_12_Fa.length){
			String strData_ = rev.substring(0, 8);
			String Temp = strData_.substring(0, 4);
			String Temp_ = strData_.substring(4);
			strData_ = BaseVolume.getReversingOfPosition(Temp)+BaseVolume.getReversingOfPosition(Temp_);
			// Long.parseLong is used here, so the full unsigned 32-bit range fits without
			// overflow.
			long int_strData_ = Long.parseLong(strData_, 16);
			deviceStateBuffer.get(strId).Value_12_Fa[index] = int_strData_;
			rev = rev.substring(8);
			index ++;
		}
		// The maximum is taken over the whole array, including slots this frame did not overwrite.
		// Because it starts at 0, all-zero data gives 0.
		long temp = 0;
		for(long value : deviceStateBuffer.get(strId).Value_12_Fa){
			if(value>temp ){
				temp =value;
			}
		}
		// The stored maximum is the largest value times 1.2. For example, a peak of 500 gives
		// 600.0.
		deviceStateBuffer.get(strId).maxValue_12_Fa = 1.2*temp;
		// A zero maximum is replaced with 1.2, so maxValue_12_Fa is never 0 after this method
		// runs.
		if(deviceStateBuffer.get(strId).maxValue_12_Fa == 0){
			deviceStateBuffer.get(strId).maxValue_12_Fa=1.2;
		}

	}

	/**
	 * 发电量日天数据解析；
	 */
	private void analysisDataByFaDay(String rev,int adrCode,String strId){

		// Address 0x31 fills Value_31_Fa from slot 0 in 8-character steps, with the same stop
		// rules as the monthly parser.
		if(adrCode == 0x31){
			int int_index=0;
			while(rev.length() >= 8 && int_index < deviceStateBuffer.get(strId).Value_31_Fa.length){
				String strData_ = rev.substring(0, 8);
				String Temp = strData_.substring(0, 4);
				String Temp_ = strData_.substring(4);
				strData_ = BaseVolume.getReversingOfPosition(Temp)+BaseVolume.getReversingOfPosition(Temp_);
				long int_strData_ = Long.parseLong(strData_, 16);
				deviceStateBuffer.get(strId).Value_31_Fa[int_index] = int_strData_;
				rev = rev.substring(8);
				int_index ++;
			}
		}
		else{
			    // At address 0x6d, the payload is split after its first four characters. The
			    // joined value is written only to slot 30, so Value_31_Fa must have at least 31
			    // slots.
			    String strData_ = rev;
				String Temp = strData_.substring(0, 4);
				String Temp_ = strData_.substring(4);
				strData_ = BaseVolume.getReversingOfPosition(Temp)+BaseVolume.getReversingOfPosition(Temp_);
				long int_strData_ = Long.parseLong(strData_, 16);
				deviceStateBuffer.get(strId).Value_31_Fa[30] = int_strData_;


		}

		// The maximum covers all 31 slots, so values kept from an earlier 0x31 frame take part
		// alongside the new slot 30.
		long temp = 0;
		for(long value : deviceStateBuffer.get(strId).Value_31_Fa){
			if(value>temp ){
				temp =value;
			}
		}
		// Unlike the monthly generation maximum, this one is not scaled up. A zero result becomes
		// 1.0.
		deviceStateBuffer.get(strId).maxValue_31_Fa = 1.0*temp;
		if(deviceStateBuffer.get(strId).maxValue_31_Fa == 0){
			deviceStateBuffer.get(strId).maxValue_31_Fa=1.0;
		}

	}

	/**
	 * 用电量月份数据解析；
	 */
	private void analysisDataByYongMonth(String rev,String strId){

		// This is the same chunk loop as analysisDataByFaMonth, but it writes into Value_12_Yong.
		// It stops when the array is full or fewer than 8 characters remain.
		int index = 0;
		while(rev.length() >= 8 && index < deviceStateBuffer.get(strId).Value_12_Yong.length){
			String strData_ = rev.substring(0, 8);
			String Temp = strData_.substring(0, 4);
			String Temp_ = strData_.substring(4);
			strData_ = BaseVolume.getReversingOfPosition(Temp)+BaseVolume.getReversingOfPosition(Temp_);
			long int_strData_ = Long.parseLong(strData_, 16);
			deviceStateBuffer.get(strId).Value_12_Yong[index] = int_strData_;
			rev = rev.substring(8);
			index ++;
		}
		long temp = 0;
		for(long value : deviceStateBuffer.get(strId).Value_12_Yong){
			if(value>temp ){
				temp =value;
			}
		}
		// The maximum is stored unscaled, and 0 is replaced with 1.0. The generation counterpart
		// uses a factor of 1.2 instead.
		deviceStateBuffer.get(strId).maxValue_12_Yong = 1.0*temp;
		if(deviceStateBuffer.get(strId).maxValue_12_Yong == 0){
			deviceStateBuffer.get(strId).maxValue_12_Yong=1.0;
		}

	}

	/**
	 * 用电量日天数据解析；
	 */
	private void analysisDataByYongDay(String rev,int adrCode,String strId){

		// Address 0x6f fills Value_31_Yong from slot 0 in 8-character steps. Any other address
		// passed in goes to the single-slot branch.
		if(adrCode == 0x6f ){
			int int_index=0;
			while(rev.length() >= 8 && int_index < deviceStateBuffer.get(strId).Value_31_Yong.length){
				String strData_ = rev.substring(0, 8);
				String Temp = strData_.substring(0, 4);
				String Temp_ = strData_.substring(4);
				strData_ = BaseVolume.getReversingOfPosition(Temp)+BaseVolume.getReversingOfPosition(Temp_);
				long int_strData_ = Long.parseLong(strData_, 16);
				deviceStateBuffer.get(strId).Value_31_Yong[int_index] = int_strData_;
				rev = rev.substring(8);
				int_index ++;
			}
		}
		else{
			    // At address 0xab, the payload is split after four characters and the result is
			    // stored only in slot 30. The other slots keep their previous values.
			    String strData_ = rev;
				String Temp = strData_.substring(0, 4);
				String Temp_ = strData_.substring(4);
				strData_ = BaseVolume.getReversingOfPosition(Temp)+BaseVolume.getReversingOfPosition(Temp_);
				long int_strData_ = Long.parseLong(strData_, 16);
				deviceStateBuffer.get(strId).Value_31_Yong[30] = int_strData_;


		}

		long temp = 0;
		for(long value : deviceStateBuffer.get(strId).Value_31_Yong){
			if(value>temp ){
				temp =value;
			}
		}
		// The maximum is taken over all 31 stored values, with no scaling. If every value is 0, it
		// becomes 1.0.
		deviceStateBuffer.get(strId).maxValue_31_Yong = 1.0*temp;
		if(deviceStateBuffer.get(strId).maxValue_31_Yong == 0){
			deviceStateBuffer.get(strId).maxValue_31_Yong=1.0;
		}

	}

	/**
	 * Returns the state for the id, creating and registering one if it is missing. This follows
	 * the same rule as the start of dataAnalysis, so callers and parsers share one object per id.
	 * The context is used only when a new entry is made.
	 */
	public DeviceState getDeviceStateByID(String id, Context context) {

		// This lookup can also pick up an entry first created by dataAnalysis, and the reverse
		// holds as well.
		DeviceState dvState = deviceStateBuffer.get(id);
		if(dvState == null){
			dvState = new DeviceState(id,context);
			deviceStateBuffer.put(id, dvState);
		}
		return dvState;
	}


	/**
	 * The instance is created lazily on the first call, and every later call returns that same
	 * object while s_instance stays unchanged.
	 */
	public static DataAnalysisHelper getInstance() {
		if (null == s_instance) {
			s_instance = new DataAnalysisHelper();
		}
		return s_instance;
	}
}
