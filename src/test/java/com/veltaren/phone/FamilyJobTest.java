/*
 * Drives house management from the Me tab with two or three registered accounts, covering member
 * invitations, remarks and removal, then the house transfer. The owner requests the transfer with
 * the SMS code read from runner.backend, and the other account accepts or declines it after
 * signing in on the same app. seed starts the runner and lands on house management. applyTransfer
 * must come before signInAs, which backs out from the transfer screen applyTransfer leaves open.
 * Roles, remarks and invitations are then checked in the Store.
 */
package com.veltaren.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veltaren.phone.ui.activity.FamilyInfoActivity;
import com.veltaren.phone.ui.activity.HomeManagerActivity;
import com.veltaren.phone.ui.activity.MemberManagerActivity;
import com.veltaren.phone.ui.activity.TransferAnimationActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Store;

/** Family and house, from Me > House management: members and the house transfer. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobTest {
    private AppRunner runner;

    @After
    public void closeTheApp() {
        // The null check covers a test that failed in AppRunner.start() before the field was set.
        if (runner != null) runner.close();
    }

    /** The owner of the Villa, on house management; the other phone has an account and no house yet. */
    private String seed(String owner, String other) {
        runner = AppRunner.start();
        String house = runner.backend.addHouse(runner.backend.registerUser(owner, "secret1").phone, "Villa");
        // The other account is registered but given no house, so after signing in it is sent to
        // FamilyInfoActivity first.
        runner.backend.registerUser(other, "secret2");
        runner.savedLogin(owner, "secret1");
        runner.launch();
        // Both tests and applyTransfer start from the house management screen reached here.
        runner.tap("Me").tap(R.id.home_manage);
        return house;
    }

    /** From house management, the owner asks for the transfer to the phone and confirms it with the SMS code. */
    private void applyTransfer(String owner, String to, boolean keepMembers) {
        runner.tap(R.id.btn_house_transfer);
        // The choice to keep the members is made before the phone is typed; without it the members
        // are not kept.
        if (keepMembers) runner.tap("Keep the members");
        // The first tap of btn_get_code asks for the SMS code; the second tap, after the code is
        // typed, confirms the transfer.
        runner.type(R.id.other_phone, to).tap(R.id.btn_get_code);
        // lastSmsCode reads the code the backend sent to the owner's phone.
        runner.type(R.id.edit_sms_code, runner.backend.lastSmsCode(owner)).tap(R.id.btn_get_code);
        assertTrue(runner.texts().toString(), runner.texts().contains("Account: " + to));
    }

    /**
     * From the transfer screen the owner goes home and signs out; the other user signs in on the phone,
     * skips making a house of their own and sees the transfer offered on the home screen.
     */
    private void signInAs(String phone, String password) {
        // Two backs leave the transfer screen for home; then Settings, log out and confirm.
        runner.back().back().tap("Me").tap("Settings").tap(R.id.btn_logout).tap(runner.app.getString(R.string.logout));
        // Switches to password login before typing the account and password.
        runner.tap(R.id.pwd_login_text).type(R.id.edt_account1, phone).type(R.id.edt_pwd, password).tap(R.id.btn_login);
        assertEquals(FamilyInfoActivity.class, runner.current().getClass());
        // Skipping the house setup shows the home screen, where the pending transfer is offered.
        runner.tap("Skip");
        assertTrue(runner.texts().toString(), runner.texts().contains("Accept now"));
    }

    @Test
    public void membersAreInvitedRenamedAndRemovedAndTheHouseIsTransferred() {
        String house = seed("13600000011", "13600000014");
        Store store = runner.backend.store();
        // This phone is registered and the second invitee's is not, which is why the list shows
        // that one as Not registered.
        Store.User grandma = runner.backend.registerUser("13600000012", "secret3");
        runner.tap(R.id.btn_member_manage);
        runner.tap("Add").type(R.id.edit_phone, "13600000012").type(R.id.edit_remark, "Grandma").tap(R.id.btn_save);
        runner.tap("Add").type(R.id.edit_phone, "13600000013").type(R.id.edit_remark, "Nanny").tap(R.id.btn_save);
        // The exact list, in order: a registered invitee shows a name line and its phone, and the
        // unregistered one shows its phone and Not registered.
        assertEquals(Arrays.asList("Members", "Add", "0011 (我)", "0012", "13600000012", "13600000013", "Not registered"), runner.texts());

        runner.tap("0012").tap(R.id.remark_btn).type(R.id.edit_name, "Granny").tap(R.id.btn_save);
        assertTrue(runner.texts().toString(), runner.texts().contains("Granny"));
        // The confirm button is found by its label text in the dialog.
        runner.back().tap("13600000013").tap(R.id.delete).tap("删除");
        assertEquals(MemberManagerActivity.class, runner.current().getClass());
        assertFalse(runner.texts().toString(), runner.texts().contains("13600000013"));
        // Remarks are stored per house, keyed by the member's userSerialNo.
        assertEquals("Granny", store.remarks.get(house).get(grandma.userSerialNo));
        assertTrue(store.invitations.get(house).isEmpty());

        // a transfer revoked before it is answered, then one that keeps the members
        runner.back();
        applyTransfer("13600000011", "13600000014", false);
        // On the pending transfer screen the button leads to Cancel transfer, which returns to
        // HomeManagerActivity.
        runner.tap(R.id.btn_get_code).tap("Cancel transfer");
        assertEquals(HomeManagerActivity.class, runner.current().getClass());
        applyTransfer("13600000011", "13600000014", true);

        signInAs("13600000014", "secret2");
        assertTrue(runner.texts().toString(), runner.texts().contains("0011 (13600000011) is transferring the house Villa to you."));
        runner.tap("Accept now");
        assertEquals(TransferAnimationActivity.class, runner.current().getClass());
        // roleOf gives an Integer, so the cast picks the int overload of assertEquals and avoids
        // ambiguity with the Object one.
        assertEquals(Store.OWNER, (int) store.roleOf(store.userByPhone("13600000014"), house));
        // The old owner has no role at all in the house after the transfer; the kept member keeps
        // MEMBER.
        assertNull(store.roleOf(store.userByPhone("13600000011"), house));
        assertEquals(Store.MEMBER, (int) store.roleOf(grandma, house));
    }

    @Test
    public void aDeclinedTransferLeavesTheHouseWithItsOwnerAndOnlyTheOwnerManagesMembers() {
        String house = seed("13600000021", "13600000022");
        // The other phone is added as a member before the transfer, so after declining it is still
        // a MEMBER.
        runner.tap(R.id.btn_member_manage).tap("Add").type(R.id.edit_phone, "13600000022").type(R.id.edit_remark, "Son")
                .tap(R.id.btn_save).back();
        applyTransfer("13600000021", "13600000022", false);
        signInAs("13600000022", "secret2");
        runner.tap("Decline");
        Store store = runner.backend.store();
        assertEquals(Store.OWNER, (int) store.roleOf(store.userByPhone("13600000021"), house));
        assertEquals(Store.MEMBER, (int) store.roleOf(store.userByPhone("13600000022"), house));

        // in the Villa the member may not add, remark or remove members
        runner.tap("Me").tap(R.id.home_manage).tap(R.id.btn_member_manage);
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("Members", "0021", "0022 (我)")));
        assertFalse(runner.texts().toString(), runner.texts().contains("Add"));
        runner.tap("0022 (我)");
        // The remark arrow is hidden for a member, and the delete entry does not appear.
        assertFalse(runner.current().findViewById(R.id.remark_next).isShown());
        assertFalse(runner.texts().toString(), runner.texts().contains("Delete member"));
    }
}
