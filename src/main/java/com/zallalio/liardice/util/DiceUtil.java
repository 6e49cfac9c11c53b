/*
 * Rolls diceNumber six-sided dice and returns them under "diceResult" as comma-separated faces;
 * for example, 3 dice give "4,1,6", and zero or a negative count gives an empty string.
 */
package com.zallalio.liardice.util;

import java.util.Random;

import org.json.JSONObject;

public class DiceUtil {
    public static JSONObject getDiceNumber(int diceNumber) {
        JSONObject jsonObject = new JSONObject();
        try {
            String diceResult = "";
            for(int i = 0; i < diceNumber; i++){
                int diceFace = new Random().nextInt(6) + 1;

                if(diceResult.length() > 0){
                    diceResult = diceResult + ",";
                }
                diceResult = diceResult + diceFace;
            }

            jsonObject.put("diceResult", diceResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
