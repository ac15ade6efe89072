// Stand-in for the smart-home cloud API: house transfers offered to the signed-in user.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class TransferArea implements Backend.Area {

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
    }
}
