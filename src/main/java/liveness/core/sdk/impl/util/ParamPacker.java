/*
 * Builds the delta parameters as a JSON object string with five fixed keys; the four-argument form
 * leaves detail empty.
 */
package liveness.core.sdk.impl.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Packs the parameters a delta carries as a JSON string: the stage the session ended at, its
 * result code, the version of the agreement shown, the detail and the try count.
 */
public class ParamPacker {

	public static String pack(int stage, int resultCode, float agreementVersion, int tryTimes) {
		return pack(stage, resultCode, agreementVersion, "", tryTimes);
	}

	public static String pack(int stage, int resultCode, float agreementVersion, String detail, int tryTimes) {
		JSONObject params = new JSONObject();
		try {
			params.put("stage", stage);
			params.put("result_code", resultCode);
			params.put("agreement_version", agreementVersion);
			params.put("detail", detail);
			params.put("try_times", tryTimes);
		} catch (JSONException e) {
			e.printStackTrace();
			// An empty string comes back when JSONObject refuses a value, such as a NaN
			// agreementVersion.
			return "";
		}
		return params.toString();
	}
}
