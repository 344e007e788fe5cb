package loginresponse

/**
 * Error body type of [com.privonor.lib_login.util.LoginApiException]; no caller in the tree reads
 * its fields, so it carries none.
 */
class BillingContact
