// Stand-in for the smart-home cloud API: SMS codes. A "sent" code is kept in the store and written to
// the log; the sign-in, password, phone and account paths check it by its smsId.
package standin.backend;

import com.google.gson.JsonObject;

final class SmsArea implements Backend.Area {

    @Override
    public void register(Backend backend) {
        Store store = backend.store();
        // {mobile, smsType} -> SmsBean
        backend.onOpen("sms/send", call -> send(store, call.need("mobile"), call.str("smsType")));
        // {mobile} -> SmsBean (phone appeal)
        backend.onOpen("aftersales/feedback/sendcode", call -> send(store, call.need("mobile"), "aftersales"));
        // {mobile, code, smsType, smsID} -> nothing; marks the code verified for a later step
        backend.onOpen("sms/verify", call -> {
            store.checkCode(call.need("mobile"), call.str("smsType"), call.str("smsID"), call.str("code")).verified = true;
            return null;
        });
        // {contactPhone, accountPhone, code, content, contentExtension, smsID} -> nothing; keeps the appeal
        backend.onOpen("aftersales/feedback/createaccountquestion", call -> {
            store.checkCode(call.need("accountPhone"), "aftersales", call.str("smsID"), call.str("code")).used = true;
            JsonObject question = call.data.deepCopy();
            question.addProperty("createTime", Store.now());
            store.questions.add(question);
            return null;
        });
    }

    private static JsonObject send(Store store, String phone, String type) {
        Store.Sms sms = store.sendSms(phone, type);
        System.out.println("SMS code for " + phone + ": " + sms.code);
        JsonObject o = new JsonObject();
        o.addProperty("intervalSec", Store.SMS_INTERVAL_SEC);
        o.addProperty("timeOutSec", Store.SMS_TIMEOUT_SEC);
        o.addProperty("smsID", sms.smsId);
        return o;
    }
}
