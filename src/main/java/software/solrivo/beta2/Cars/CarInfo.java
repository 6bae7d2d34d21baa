/*
 * Defines byte codes for car status, transmission, fuel type and currency; the first three also
 * share All = 50.
 */
package software.solrivo.beta2.Cars;

public interface CarInfo {
    interface Status {
        byte Used = 0, New = 1, All = 50;
    }

    interface Transimation {
        byte Manual = 0, Automatic = 1, All = 50;
    }

    interface Oil {
        byte Gas = 0, Oil=1, Diesel = 2, GasAndOil = 3, All = 50;
    }

    interface Currency {
        byte USD = 1 , SAR = 2, YER = 0;
    }
}
