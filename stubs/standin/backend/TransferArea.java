// Stand-in for the smart-home cloud API: house transfers. The owner applies with an SMS code sent to
// their phone for "transfer" and verified through sms/verify; the recipient accepts or rejects; the
// owner may revoke a transfer not yet answered. On accepting, the house passes to the recipient: the
// former owner leaves it, and the other members stay or go as the owner asked.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

final class TransferArea implements Backend.Area {

    /** ApplyTransferBean.state after the recipient accepted, rejected, or the owner revoked. */
    static final int ACCEPTED = 2;
    static final int REJECTED = 3;
    static final int REVOKED = 4;
    /** The house has had no transfer yet (HouseTransferActivity then starts at its first step). */
    static final int NO_TRANSFER = 12018;
    /** The house has a transfer the recipient has not answered yet, or this one was answered already. */
    static final int TRANSFER_STATE = 12019;

    @Override
    public void register(Backend backend) {
        Store store = backend.store();
        // {} -> List<ApplyTransferBean>: the pending transfers to the user's phone, oldest first
        backend.on("user/user/transfers", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject transfer : store.transfers.values()) {
                if (call.user.phone.equals(Store.text(transfer, "recipientPhone"))
                        && transfer.get("state").getAsInt() == Store.TRANSFER_PENDING) {
                    list.add(transfer.deepCopy());
                }
            }
            return list;
        });
        // {houseSerialNo} -> ApplyTransferBean, the house's newest transfer, or NO_TRANSFER
        backend.on("user/house/latesttransferdetail", call -> {
            String house = Store.text(store.houseOf(call.user, call.need("houseSerialNo")), "houseSerialNo");
            JsonObject latest = null;
            for (JsonObject transfer : store.inHouse(store.transfers, house)) {
                latest = transfer;
            }
            if (latest == null) {
                throw new ApiCall.Fail(NO_TRANSFER, "This house has no transfer");
            }
            return latest;
        });
        // {houseSerialNo, phone, isKeepMember, smsId (a verified "transfer" code to the owner's phone),
        //  congratulations} -> ApplyTransferBean, pending
        backend.on("user/house/applytransfer", call -> {
            String house = MemberArea.owned(store, call);
            Store.Sms sms = store.sms.get(call.str("smsId"));
            if (sms == null || !sms.phone.equals(call.user.phone) || !sms.verified || sms.used || !"transfer".equals(sms.type)) {
                throw new ApiCall.Fail(ApiCall.Fail.SMS_NOT_VERIFIED, "Verify the SMS code first");
            }
            Store.User recipient = store.userByPhone(call.need("phone"));
            if (recipient == null || recipient == call.user) {
                throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "No other account has this phone");
            }
            for (JsonObject transfer : store.inHouse(store.transfers, house)) {
                if (transfer.get("state").getAsInt() == Store.TRANSFER_PENDING) {
                    throw new ApiCall.Fail(TRANSFER_STATE, "This house is being transferred already");
                }
            }
            sms.used = true;
            JsonObject transfer = new JsonObject();
            transfer.addProperty("transferSerialNo", Store.serial());
            transfer.addProperty("houseSerialNo", house);
            transfer.addProperty("ownerSerialNo", call.user.userSerialNo);
            transfer.addProperty("recipientPhone", recipient.phone);
            transfer.addProperty("recipientName", recipient.nickName);
            transfer.addProperty("content", call.user.nickName + " (" + call.user.phone + ") is transferring the house "
                    + Store.text(store.houses.get(house), "name") + " to you.");
            transfer.addProperty("congratulations", call.str("congratulations"));
            transfer.addProperty("isKeepMember", call.data.has("isKeepMember") && call.data.get("isKeepMember").getAsBoolean());
            transfer.addProperty("state", Store.TRANSFER_PENDING);
            transfer.addProperty("createTime", Store.now());
            store.transfers.put(Store.text(transfer, "transferSerialNo"), transfer);
            return transfer;
        });
        // {transferSerialNo} -> nothing; the owner who applied takes back a pending transfer
        backend.on("user/house/revoketransfer", call -> {
            JsonObject transfer = pending(store, call);
            if (!call.user.userSerialNo.equals(Store.text(transfer, "ownerSerialNo"))) {
                throw new ApiCall.Fail(MemberArea.NOT_OWNER, "Only the house owner can do this");
            }
            transfer.addProperty("state", REVOKED);
            return null;
        });
        // {transferSerialNo, accept} -> nothing; the recipient answers a pending transfer
        backend.on("user/house/approvaltransfer", call -> {
            JsonObject transfer = pending(store, call);
            if (!call.user.phone.equals(Store.text(transfer, "recipientPhone"))) {
                throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "This transfer is not to you");
            }
            boolean accept = call.data.has("accept") && call.data.get("accept").getAsBoolean();
            transfer.addProperty("state", accept ? ACCEPTED : REJECTED);
            if (accept) {
                String house = Store.text(transfer, "houseSerialNo");
                Map<String, Integer> members = store.members.get(house);
                members.remove(Store.text(transfer, "ownerSerialNo"));
                if (!transfer.get("isKeepMember").getAsBoolean()) {
                    members.clear();
                    store.invitations.remove(house);
                    store.remarks.remove(house);
                }
                members.put(call.user.userSerialNo, Store.OWNER);
                if (call.user.defaultHouse == null || store.roleOf(call.user, call.user.defaultHouse) == null) {
                    call.user.defaultHouse = house;
                }
            }
            return null;
        });
        // {transferSerialNo} -> ApplyTransferBean, for its owner or its recipient
        backend.on("user/house/transferdetail", call -> {
            JsonObject transfer = store.transfers.get(call.need("transferSerialNo"));
            if (transfer == null || !(call.user.phone.equals(Store.text(transfer, "recipientPhone"))
                    || call.user.userSerialNo.equals(Store.text(transfer, "ownerSerialNo")))) {
                throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "No such transfer");
            }
            return transfer;
        });
    }

    /** The call's transfer, still waiting for the recipient's answer. */
    private static JsonObject pending(Store store, ApiCall call) {
        JsonObject transfer = store.transfers.get(call.need("transferSerialNo"));
        if (transfer == null) {
            throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "No such transfer");
        }
        if (transfer.get("state").getAsInt() != Store.TRANSFER_PENDING) {
            throw new ApiCall.Fail(TRANSFER_STATE, "This transfer was answered or revoked already");
        }
        return transfer;
    }
}
