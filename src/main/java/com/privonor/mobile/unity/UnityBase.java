package com.privonor.mobile.unity;

/**
 * No members are declared; subclasses gain no fields or methods here.
 */
public abstract class UnityBase {}
