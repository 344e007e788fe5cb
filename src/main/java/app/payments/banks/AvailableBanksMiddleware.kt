/*
 * Keeps the available-banks repository filled for the session. BaseMiddleware calls onAuthState
 * with each authorization state. Unless the repository already reports available data, it sets
 * Loading, fetches the bank list and the bank logos at the same time, then stores either Data or
 * Empty. In Data, each bank carries its circle logo, looked up by issuer bank.
 */
package app.payments.banks

import javax.inject.Inject
import com.yandex.pay.inapps.core.di.scopes.SessionScope
import app.backend.BackendUseCaseAdapter
import banks.DiscountModels
import banks.DiscountsResult
import app.factory.viewmodel.MetricaReporter2
import app.payment.methods.BankLogosRepository
import com.yandex.pay.inapps.base.data.repositories.banks.AvailablePaymentsBanksRepository
import com.yandex.pay.inapps.core.auth.model.AuthorizationState
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import sbp.token.BankLogo
import util.awaitOrNull
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

@SessionScope
internal class AvailableBanksMiddleware @Inject constructor(
  coroutineScopes: CoroutineScopes,
  private val availablePaymentsBanksRepository: AvailablePaymentsBanksRepository,
  private val getAvailablePaymentsBanksDataUseCase: BackendUseCaseAdapter,
  private val bankLogosRepository: BankLogosRepository,
  private val authFacade: IAuthFacade,
  private val metrica: MetricaReporter2,
) : BaseMiddleware(coroutineScopes, authFacade.getStateFlow()) {

  public override suspend fun onAuthState(state: Any?) {
    // Values from authFacade.getStateFlow() reach this point typed as Any? through
    // BaseMiddleware's combine, so they are cast back here.
    loadBanks(state as AuthorizationState)
  }

  protected suspend fun loadBanks(state: AuthorizationState): Unit = coroutineScope {

    // Re-triggers from ensureStarted or later auth changes do not refetch once the repository
    // holds available banks.
    if (availablePaymentsBanksRepository.stateFlow.value.isAvailable) return@coroutineScope

    availablePaymentsBanksRepository.update { AvailablePaymentsBanksRepository.State.Loading }
    // The bank request runs in its own coroutine while the logos are awaited. A failed result
    // becomes null through getOrNull.
    val deferredListBanks = async { getAvailablePaymentsBanksDataUseCase.execute(Unit).getOrNull() as DiscountsResult? }
    val deferredLogos = bankLogosRepository.getData(Unit)
    // Logos are awaited first. If they are null, every bank gets a null token in updateBanks, but
    // the banks are still stored.
    val logos = deferredLogos.awaitOrNull()
    val result = deferredListBanks.await()

    if (result != null) {
      updateBanks(result, logos)
    } else {
      // With no bank result the state becomes Empty rather than staying Loading, and a metric
      // message is reported.
      availablePaymentsBanksRepository.update { AvailablePaymentsBanksRepository.State.Empty }
      metrica.reportMessage("NullAvailableBanksAfterLoading")
    }
  }

  private fun updateBanks(discounts: DiscountsResult, logos: Map<String, BankLogo>?) {
    // The previous state is ignored and fully replaced. Example: bank ids [1, 3] and popular
    // values [3, 9] give a popularBanksSet holding only bank 3.
    availablePaymentsBanksRepository.update { _ ->
      val banks = discounts.banks.map { DiscountModels(item = it, token = logos?.get(it.issuerBank)?.circleLogo?.let(DiscountModels::UrlCodec)) }
      // Popular banks are resolved against the loaded bank list by member id
      val popularBanks = discounts.popularBanks.mapNotNull { popularBank ->
        banks.find { it.item.id == popularBank.value }
      }
      // Sets drop duplicates, and popular banks with no matching member id were already dropped
      // by mapNotNull.
      AvailablePaymentsBanksRepository.State.Data(
        banksSet = banks.toSet(),
        popularBanksSet = popularBanks.toSet(),
      )
    }
  }
}
