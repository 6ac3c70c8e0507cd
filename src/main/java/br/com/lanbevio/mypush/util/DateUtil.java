package br.com.lanbevio.mypush.util;

public class DateUtil {
    /**
     * Prepare the date to be saved in contacts book
     *
     * @return the date in "XXXX-MM-DD" format (XXXX replaced if needed)
     */
    public static String prepareToPhonebook(String birthday) {
        // Input is day/month[/year]: "25/12/1990" gives "1990-12-25", "25/12" gives "--12-25", and
        // any other shape gives an empty string.
        String parsedBirthday = "";
        String splitedArray[] = birthday.split("/");
        if (splitedArray != null && splitedArray.length == 3)
            parsedBirthday = splitedArray[2] + "-" + splitedArray[1] + "-" + splitedArray[0];
        else if (splitedArray != null && splitedArray.length == 2)
            parsedBirthday = "--" + splitedArray[1] + "-" + splitedArray[0];

        return parsedBirthday;
    }
}
