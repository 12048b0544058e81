/*
 * Int codes for the fields that validation refers to, numbered 1 to 16 with each number used once
 * but declared out of numeric order.
 */
package pl.melrito.railsmobile.coreprovider.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * With SOURCE retention the annotation is dropped at compile time; the constants are inlined where
 * they are used.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ValidationFieldTypes {

    int START_PLACE = 4;

    int START_RAILWAY_SIDING = 2;

    int END_PLACE = 5;

    int END_RAILWAY_SIDING = 3;

    int PANEL_NO = 6;

    int WORKPLACE = 1;

    int LOCOMOTIVE_NO = 8;

    int WORK_PLACE_AND_SIDING = 7;

    int CONSIGNMENT_NOTES = 9;

    int TRAIN_NO = 10;

    int LOCOMOTIVES = 12;

    int WORK_STATION = 11;

    int COMMISSION_NO = 13;

    int R7_DOCUMENT = 14;

    int KPDT_NO = 15;

    int KILOMETERS = 16;
}
