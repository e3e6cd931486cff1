/*
 * Computes MD5 hashes of the device ID and the line-1 phone number reported by the telephony
 * service, once in the constructor, and exposes them through getters. A null value is replaced
 * with a fixed placeholder string before hashing, and if hashing fails the field keeps the
 * unhashed value.
 */
package edu.byu.scriptures15.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class DeviceIdentity
{
    private String deviceIdHash;
    private String phoneNumberHash;

    public DeviceIdentity(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        hashDeviceId(telephonyManager.getDeviceId());
        hashPhoneNumber(telephonyManager.getLine1Number());
    }

    public String getDeviceIdHash()
    {
        return deviceIdHash;
    }

    public String getPhoneNumberHash()
    {
        return phoneNumberHash;
    }

    private void hashDeviceId(String deviceId)
    {
        if (deviceId == null)
            deviceId = "Emulator";
        // Assigned before hashing so that if MD5 throws, the field holds the raw ID rather than
        // staying null.
        deviceIdHash = deviceId;
        try
        {
            deviceIdHash = MessageDigester.MD5(deviceId);
        }
        catch (NoSuchAlgorithmException ex)
        {
        }
        catch (UnsupportedEncodingException ex)
        {
        }
    }

    private void hashPhoneNumber(String phoneNumber)
    {
        if (phoneNumber == null)
            phoneNumber = "Emulator";
        phoneNumberHash = phoneNumber;
        try
        {
            phoneNumberHash = MessageDigester.MD5(phoneNumber);
        }
        catch (NoSuchAlgorithmException ex)
        {
        }
        catch (UnsupportedEncodingException ex)
        {
        }
    }
}
