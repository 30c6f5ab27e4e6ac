package apps.telephone;

import danger.Sim;
import danger.ui.Screen;
import danger.ui.Window;
import danger.ui.WindowManager;

import java.util.Vector;
import java.util.function.BooleanSupplier;

/** Test helper: boots the simulator (SimPhone and the stub modem driver) and drives the Phone. */
class TelephoneSim {

    /** Boots and brings the Phone to the front as the launcher does; returns its window. */
    static PhoneWindow front() {
	Sim.boot();
	Sim.waitFor("Phone started", () -> Telephone.sMe != null);
	Sim.bringToFront("apps.telephone", TelephoneSim::inFront);
	return Telephone.sMe.mPhoneWindow;
    }

    static boolean inFront() {
	pause(250);
	return Screen.getFrontApplication() == Telephone.sMe && Telephone.sMe.mPhoneWindow != null
	    && top() == Telephone.sMe.mPhoneWindow;
    }

    /** The window the Phone shows in front. */
    static Window top() {
	return WindowManager.getFrontWindow(Telephone.sMe);
    }

    static void pause(int ms) {
	try {
	    Thread.sleep(ms);
	} catch (InterruptedException e) {
	    throw new AssertionError(e);
	}
    }

    /** Waits up to ms for a condition (a stub call connects 5 seconds after it is dialed). */
    static void waitFor(String what, int ms, BooleanSupplier cond) {
	long end = System.currentTimeMillis() + ms;
	while (!cond.getAsBoolean()) {
	    if (System.currentTimeMillis() > end) {
		throw new AssertionError("timed out waiting for " + what);
	    }
	    pause(50);
	}
    }

    /** Types keys with a pause after each, as a user does. */
    static void type(String s) {
	for (int i = 0; i < s.length(); i++) {
	    Sim.key(s.charAt(i));
	    pause(150);
	}
    }

    /** Turns the wheel one step down (the next item or field). */
    static void wheel() {
	Sim.send(-11, -1, 0);
    }

    /** A key held down until it repeats, then released. */
    static void hold(char c) {
	Sim.send(-9, c, 0);
	Sim.send(-49, c, 0);
	Sim.send(-8, c, 0);
    }

    /** The calls in progress. */
    static Vector calls() {
	return PhoneController.GetPhoneController().GetInProgressCalls();
    }

    /** The only call in progress, once there is exactly one. */
    static CallInfo call() {
	Sim.waitFor("one call", () -> calls().size() == 1);
	return (CallInfo) calls().elementAt(0);
    }

    /** Waits for the call to be connected (active). */
    static void connected(CallInfo ci) {
	waitFor("the call connected", 12000, () -> ci.mCallState == 2);
    }

    /** Dials a number typed into the phone and waits for the call to connect. */
    static CallInfo dial(String number) {
	type(number);
	Sim.widget(-2);
	CallInfo ci = call();
	connected(ci);
	return ci;
    }

    /** Hangs up with the phone button and waits for no calls. */
    static void hangup() {
	Sim.widget(-3);
	Sim.waitFor("no calls", () -> calls().isEmpty());
    }
}
