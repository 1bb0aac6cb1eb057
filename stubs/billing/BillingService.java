// Stand-in for the billing service, which can't be had here. It takes the order and always answers
// unpaid: it charges nothing and nothing here can make it answer paid.
package billing;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService {
	public static String pay(String appId, String productId, float price, int playerId) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("appId", appId);
			answer.put("productId", productId);
			answer.put("price", (double) price);
			answer.put("playerId", playerId);
			answer.put("paid", false);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return answer.toString();
	}
}
