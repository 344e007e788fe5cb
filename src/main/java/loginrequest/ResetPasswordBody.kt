package loginrequest

/**
 * Request body type of [com.privonor.lib_login.LoginApi]; no caller in the tree builds or reads
 * one, so it carries no fields.
 */
class ResetPasswordBody
