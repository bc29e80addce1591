package dotis.ir.IGT.helper.services;

/**
 * Receives the code taken out of an incoming SMS.
 */
public interface SmsListener {
    void messageReceived(String messageText);
}
