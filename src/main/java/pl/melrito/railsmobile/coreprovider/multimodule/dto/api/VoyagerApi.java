/*
 * Groups the two types used for a locomotive's fuel state. GetLocomotiveFuelStateParams carries
 * just a locomotive id under the LocomotiveId key. FuelStateInfo holds a measurement time, a fuel
 * value and a locomotive id, and its toString renders them as one semicolon-separated line.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.melrito.railsmobile.coreprovider.config.GlobalInfo;

public class VoyagerApi {

    /** Parametry dla żądania informacji o paliwie w lokomotywie */
    public static final class GetLocomotiveFuelStateParams implements Serializable {
        /**
         * The no-argument constructors give Gson a way to build instances before it fills the
         * fields.
         */
        public GetLocomotiveFuelStateParams() {
        }

        public GetLocomotiveFuelStateParams(String locomotiveId) {
            mLocomotiveId = locomotiveId;
        }

        @Expose @SerializedName(value = "LocomotiveId")
        public String mLocomotiveId;
    }

    /** Informacja o paliwie w lokomotywie */
    public static final class FuelStateInfo implements Serializable {
        @Expose @SerializedName(value = "MeasureDate")
        public Date mMeasureDate;
        /**
         * Integer rather than int, so a missing value stays null and toString prints it as "null".
         */
        @Expose @SerializedName(value = "FuelValue")
        public Integer mFuelValue;
        @Expose @SerializedName(value = "LocomotiveId")
        public String mLocomotiveId;

        public FuelStateInfo() {}

        public FuelStateInfo(Date mMeasureDate, Integer mFuelValue, String mLocomotiveId) {
            this.mMeasureDate = mMeasureDate;
            this.mFuelValue = mFuelValue;
            this.mLocomotiveId = mLocomotiveId;
        }

        public Date getMeasureDate() {
            return mMeasureDate;
        }

        public void setMeasureDate(Date mMeasureDate) {
            this.mMeasureDate = mMeasureDate;
        }

        public Integer getFuelValue() {
            return mFuelValue;
        }

        public void setFuelValue(Integer mFuelValue) {
            this.mFuelValue = mFuelValue;
        }

        public String getLocomotiveId() {
            return mLocomotiveId;
        }

        public void setLocomotiveId(String mLocomotiveId) {
            this.mLocomotiveId = mLocomotiveId;
        }

        @Override
        public String toString() {
            // Starts empty so that a missing date prints as nothing rather than "null".
            String measureDate = "";
            if (mMeasureDate != null) {
                // A new formatter is made on each call because SimpleDateFormat is not
                // thread-safe; the fixed Warsaw zone keeps the text independent of the default
                // time zone, e.g. 10:00 UTC in summer prints as 12:00.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", GlobalInfo.POLISH_LOCALE);
                dateFormat.setTimeZone(GlobalInfo.WARSAW_TIME_ZONE);
                measureDate = dateFormat.format(mMeasureDate);
            }
            // With all three fields null the result is
            // "MeasureDate=;FuelValue=null;LocomotiveId=null".
            return String.format("MeasureDate=%s;FuelValue=%s;LocomotiveId=%s", measureDate, mFuelValue, mLocomotiveId);
        }
    }
}
