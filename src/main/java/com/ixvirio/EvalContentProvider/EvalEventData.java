/*
 * Holds one stored event row as plain public fields. The helper fills it from a query cursor, one
 * cursor row per instance. Columns that an event type does not use keep whatever was stored for
 * them, which is null for strings and 0.0 for numbers.
 */
package com.ixvirio.EvalContentProvider;

public class EvalEventData {
    public int evalEventId;
    public long evalEventTime;
    public EvalMsgType evalEventType;
    public String evalEventDecision;
    public String evalEventReason;
    public String evalSsid;
    public double evalConnPref;
    public String evalSystemIntent;
    public String evalSystemDesc;

    public String bearer;
    public double signalStrength;
    public String operatorName;
    public String mobileProtocol;
    public double throughput;
    public boolean isCvn;

    /**
     * Package-private, so only code in this package creates instances. Each parameter is copied to
     * the matching field in declaration order.
     */
    EvalEventData(int id, long time, EvalMsgType type, String decision, String reason,
            String ssid, double connPref, String systemIntent, String systemDesc,
            String bearer, double signalStrength, String operatorName,
            String mobileProtocol, double throughput, boolean isCvn) {
        this.evalEventId = id;
        this.evalEventTime = time;
        this.evalEventType = type;
        this.evalEventDecision = decision;
        this.evalEventReason = reason;
        this.evalSsid = ssid;
        this.evalConnPref = connPref;
        this.evalSystemIntent = systemIntent;
        this.evalSystemDesc = systemDesc;
        this.bearer = bearer;
        this.signalStrength = signalStrength;
        this.operatorName = operatorName;
        this.mobileProtocol = mobileProtocol;
        this.throughput = throughput;
        this.isCvn = isCvn;
    }
};
