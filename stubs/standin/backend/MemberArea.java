// Stand-in for the smart-home cloud API: a house's members as member management lists and changes
// them. The owner invites by phone with a remark; a phone with no account yet is kept as an
// invitation and listed as unregistered (userState -1).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class MemberArea implements Backend.Area {

    /** Only the house's owner may do this. */
    static final int NOT_OWNER = 12001;
    /** The phone is already in the house. */
    static final int ALREADY_MEMBER = 12002;
    /** MemberBean.userState of an invited phone that has no account yet. */
    static final int UNREGISTERED = -1;

    @Override
    public void register(Backend backend) {
        Store store = backend.store();
        // {houseSerialNo} -> List<MemberBean>: the owner (roleType 0), the members, then the invitations
        backend.on("user/housemember/gethousemembers", call -> {
            String house = Store.text(store.houseOf(call.user, call.need("houseSerialNo")), "houseSerialNo");
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Integer> member : store.members.get(house).entrySet()) {
                list.add(member(store, house, store.users.get(member.getKey()), member.getValue()));
            }
            for (String invitation : of(store.invitations, house).keySet()) {
                list.add(invitation(store, house, invitation));
            }
            return list;
        });
        // {houseSerialNo, phone, remark} -> MemberBean; the owner adds a user, or an invitation for a
        // phone with no account yet
        backend.on("user/housemember/invitemember", call -> {
            String house = owned(store, call);
            String phone = call.need("phone");
            Store.User user = store.userByPhone(phone);
            if ((user != null && store.roleOf(user, house) != null) || of(store.invitations, house).containsValue(phone)) {
                throw new ApiCall.Fail(ALREADY_MEMBER, "This phone is already in the house");
            }
            String serialNo = user != null ? user.userSerialNo : Store.serial();
            of(store.remarks, house).put(serialNo, call.need("remark"));
            if (user != null) {
                store.members.get(house).put(serialNo, Store.MEMBER);
                return member(store, house, user, Store.MEMBER);
            }
            of(store.invitations, house).put(serialNo, phone);
            return invitation(store, house, serialNo);
        });
        // {userSerialNo, houseSerialNo, newNickName} -> nothing; the owner's remark for a member
        backend.on("user/housemember/eidtmembernickname", call -> {
            String house = owned(store, call);
            of(store.remarks, house).put(other(store, house, call.need("userSerialNo")), call.need("newNickName"));
            return null;
        });
        // {houseSerialNo, userSerialNo} -> nothing; the owner removes a member or an invitation
        backend.on("user/housemember/deletemember", call -> {
            String house = owned(store, call);
            String serialNo = other(store, house, call.need("userSerialNo"));
            store.members.get(house).remove(serialNo);
            of(store.invitations, house).remove(serialNo);
            of(store.remarks, house).remove(serialNo);
            return null;
        });
    }

    /** The call's house, which the user must own. */
    static String owned(Store store, ApiCall call) {
        String house = Store.text(store.houseOf(call.user, call.need("houseSerialNo")), "houseSerialNo");
        if (store.roleOf(call.user, house) != Store.OWNER) {
            throw new ApiCall.Fail(NOT_OWNER, "Only the house owner can do this");
        }
        return house;
    }

    /** A member other than the owner, or an invitation, of the house. */
    private static String other(Store store, String house, String serialNo) {
        Integer role = store.members.get(house).get(serialNo);
        if ((role == null || role == Store.OWNER) && !of(store.invitations, house).containsKey(serialNo)) {
            throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "Not a member of this house");
        }
        return serialNo;
    }

    private static Map<String, String> of(Map<String, Map<String, String>> table, String house) {
        return table.computeIfAbsent(house, k -> new LinkedHashMap<>());
    }

    /** MemberBean of an invited phone that has no account yet. */
    private static JsonObject invitation(Store store, String house, String serialNo) {
        JsonObject o = new JsonObject();
        o.addProperty("userSerialNo", serialNo);
        o.addProperty("userPhone", of(store.invitations, house).get(serialNo));
        o.addProperty("memberNickName", of(store.remarks, house).get(serialNo));
        o.addProperty("houseSerialNo", house);
        o.addProperty("roleType", Store.MEMBER);
        o.addProperty("userState", UNREGISTERED);
        return o;
    }

    /** MemberBean of a user in the house. */
    private static JsonObject member(Store store, String house, Store.User user, int role) {
        JsonObject o = new JsonObject();
        o.addProperty("userSerialNo", user.userSerialNo);
        o.addProperty("userNickName", user.nickName);
        o.addProperty("memberNickName", of(store.remarks, house).get(user.userSerialNo));
        o.addProperty("userPhone", user.phone);
        o.addProperty("houseSerialNo", house);
        o.addProperty("roleType", role);
        o.addProperty("userState", 0);
        return o;
    }
}
