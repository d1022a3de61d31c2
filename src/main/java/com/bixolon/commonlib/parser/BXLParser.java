/*
 * Bridges Java callers to a native parser: the constructor creates the native parser from its
 * argument, DataParser feeds it raw bytes, and the native setters and getters switch its ASB and
 * smart card modes. Events arrive through the public methods ending in CB, and each of them hands
 * its arguments to the one registered CallBackFunc. RegisterCallback must run before any event can
 * reach a listener.
 */
package com.bixolon.commonlib.parser;

public class BXLParser {

    /**
     * Stays null until RegisterCallback runs; every forwarding method checks it and drops the
     * event while it is null.
     */
    private CallBackFunc callBackFunc = null;

    public interface CallBackFunc {
        public void onPrinterAsbCB(int type, byte[] data, int len);

        public void onPrinterDataCB(int type, byte[] data, int len);

        public void onSmartCardDataCB(int type, byte[] data, int len);

        public void onPrinterPowerStatusCB(int type, byte[] data, int len);

        public void onReceiveBgateAlarmCB(int type, int port, int portType, int alarm);

        public void onReceiveBgatePnPCB(int type, int port, byte[] data);
    }

    public native void CreateParser(int interpreterCommand);

    public native void DataParser(byte[] data, int len);

    public native void RegisterNativeCallback();

    public native void SetAsbMode(boolean isAsbMode);

    public native boolean GetAsbMode();

    public native void SetSmartCardEnable(int usage);

    public native int GetSmartCardEnable();

    public BXLParser(int interpreterCommand) {
        CreateParser(interpreterCommand);
    }

    public void RegisterCallback(CallBackFunc callbackfnc) {
        this.callBackFunc = callbackfnc;
        // The listener is stored before native registration, so an event delivered right after
        // registration already finds it.
        RegisterNativeCallback();
    }

    public void PrinterAsbCB(int type, byte[] data, int len) {
        if (callBackFunc != null) {
            this.callBackFunc.onPrinterAsbCB(type, data, len);
        }
    }

    public void PrinterDataCB(int type, byte[] data, int len) {
        if (callBackFunc != null) {
            this.callBackFunc.onPrinterDataCB(type, data, len);
        }
    }

    public void SmartCardDataCB(int type, byte[] data, int len) {
        if (callBackFunc != null) {
            this.callBackFunc.onSmartCardDataCB(type, data, len);
        }
    }

    public void PrinterPowerStatusCB(int type, byte[] data, int len) {
        if (callBackFunc != null) {
            this.callBackFunc.onPrinterPowerStatusCB(type, data, len);
        }
    }

    // BGate call back functions 
    public void ReceiveBgateAlarmCB(int portID, int portType, int err, int sta) {
        if (callBackFunc != null) {
            // Arguments pass through by position: portID becomes the listener's type, portType its
            // port, err its portType and sta its alarm.
            this.callBackFunc.onReceiveBgateAlarmCB(portID, portType, err, sta);
        }
    }

    public void ReceiveBgatePnPCB(int portID, int portType, byte[] macAddress) {
        if (callBackFunc != null) {
            this.callBackFunc.onReceiveBgatePnPCB(portID, portType, macAddress);
        }
    }
}
