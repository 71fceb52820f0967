/*
 * Compares two text forms of the current time: the Timestamp form, and a LocalDateTime form
 * converted through the system default zone. Each form is fed to isIsoDate, which prints TRUE or
 * FALSE. LocalDateTime.toString uses a 'T' between date and time, which LocalDateTime.parse
 * accepts, so the first check passes.
 */
package com.selnenor.dittorulebased.test;

import com.selnenor.data.format.TimestampFormat;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;

public class TestTimeStamp {
	
    public static void main(String[] args){

    	Timestamp timeStampDate = new Timestamp(System.currentTimeMillis());
        System.out.println("timeStampDate : " + timeStampDate);
        
        Timestamp tsc = TimestampFormat.tsChecker(new Timestamp(System.currentTimeMillis()));
        System.out.println("ts : " + tsc);
    	
        LocalDateTime conv = timeStampDate.toInstant()
        	      .atZone(ZoneId.systemDefault())
        	      .toLocalDateTime();
        System.out.println(conv);
        
        if(isIsoDate(conv.toString())) {
        	// Timestamp.valueOf turns the LocalDateTime back into a Timestamp, a Date subclass, so
        	// the assignment compiles.
        	Date createdDate = Timestamp.valueOf(conv);
        	System.out.println("Time : " + createdDate);
        	System.out.println("TRUE");
        }else {
            System.out.println("FALSE");
        }

        // Timestamp.toString puts a space between date and time, which the ISO parser rejects, so
        // this branch prints ERR and then FALSE.
        if(isIsoDate(timeStampDate.toString())) {
            System.out.println("TRUE");

        }else {
            System.out.println("FALSE");
        }
    }

    /**
     * Returns true only when LocalDateTime.parse accepts the whole string.
     */
    private static boolean isIsoDate(String date) {
        try {
            LocalDateTime cons = LocalDateTime.parse(date);
            System.out.println("DT : " + cons);
            return true;
        } catch (DateTimeParseException ignored) {
            System.out.println("ERR");
            return false;
        }
    }
}
