/*
 * Shows the product and, when present, the user for a purchase with a given binding, and redraws
 * from a view model state stream. The view model is built lazily by a factory from the "bindingId"
 * and "purchaseId" arguments. onViewCreated finds the views and subscribes to viewModel.state, and
 * each emitted state sets images, texts and visibility. onDestroyView disposes that subscription,
 * so the arguments must be set before the first viewModel access and the views exist only between
 * these two callbacks.
 */
package ru.rustore.sdk.pay.internal

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.subscribe

internal class ProductPurchaseWithSbpFragment: Fragment(R.layout.sdk_pay_purchase_with_sbp_binding_fragment) {

    /**
     * Subscription handle to the state stream; set in onViewCreated and disposed in onDestroyView,
     * so a recreated view gets a new subscription.
     */
    private var disposable: Disposable? = null

    private var productImage: ImageView? = null
    private var productTitle: TextView? = null
    private var productSubtitle: TextView? = null

    private var rustoreLogo: ImageView? = null

    private var userInfo: LinearLayout? = null
    private var userName: TextView? = null
    private var userAvatar: ImageView? = null

    /**
     * The untyped getSerializable(String) is deprecated, hence the suppression. The factory runs
     * on first viewModel access, where requireArguments throws if the fragment has no arguments
     * and requireNotNull throws if a key is missing or holds another type.
     */
    @Suppress("DEPRECATION")
    private val viewModel by viewModels<ProductPurchaseWithSbpViewModel>(
        factoryProducer = {
            PurchaseViewModelFactory(
                bindingId = requireNotNull(requireArguments().let {
                    // The typed getSerializable overload exists only from API 33 (TIRAMISU); older
                    // versions use the untyped call with a safe cast, which yields null on a type
                    // mismatch and then fails requireNotNull.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        it.getSerializable("bindingId", BindingId::class.java)
                    } else it.getSerializable("bindingId") as? BindingId
                }).value,
                purchaseId = requireNotNull(requireArguments().let {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        it.getSerializable("purchaseId", PurchaseId::class.java)
                    } else it.getSerializable("purchaseId") as? PurchaseId
                })
            )
        }
    )

    override fun onDestroyView() {
        super.onDestroyView()

        disposable?.dispose()
    }

    /**
     * The view references are filled here, before subscribing, because the state handler reads
     * them on every emission.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        productImage = view.findViewById(R.id.product_image)
        productTitle = view.findViewById(R.id.product_title)
        productSubtitle = view.findViewById(R.id.product_subtitle)

        rustoreLogo = view.findViewById(R.id.sdk_pay_rustore_logo)

        userInfo = view.findViewById(R.id.user_info)
        // Name and avatar are looked up inside userInfo, so both stay null if user_info is absent
        // and their updates are skipped by the safe calls.
        userName = userInfo?.findViewById(R.id.user_name)
        userAvatar = userInfo?.findViewById(R.id.user_avatar)

        // Loading changes nothing, so the views keep what the last Purchase or Branded state drew.
        disposable = viewModel.state.observe()
            .subscribe { state ->
                when (state) {
                    is NameLists.Loading -> {
                        // ignore
                    }
                    is NameLists.Purchase -> {
                        // The Purchase state always shows the logo, while Branded may hide it
                        // through hideLogo.
                        rustoreLogo?.visibility = View.VISIBLE
                        val purchaseInfo = state.content.purchaseInfo
                        productImage?.let {
                            ImageLoader.load(
                                imageView = it,
                                imageUrl = purchaseInfo.imageUrl.value,
                                placeholder = R.drawable.sdk_pay_ic_product_image_placeholder,
                                cornerRadius = resources.getDimension(
                                    R.dimen.sdk_pay_bottom_sheet_image_product_radius
                                )
                            )
                        }

                        productTitle?.text = purchaseInfo.title.value
                        productSubtitle?.text = getString(R.string.sdk_pay_application_purchase_subtitle)
                    }
                    is NameLists.Branded -> {
                        rustoreLogo?.visibility = if (state.hideLogo)
                            View.GONE
                        else View.VISIBLE

                        val purchaseItem = state.content.purchaseItem
                        val user = state.user

                        productImage?.let {
                            ImageLoader.load(
                                imageView = it,
                                imageUrl = purchaseItem.icon.value,
                                placeholder = R.drawable.sdk_pay_ic_product_image_placeholder,
                                cornerRadius = resources.getDimension(
                                    R.dimen.sdk_pay_bottom_sheet_image_product_radius
                                )
                            )
                        }

                        productTitle?.text = purchaseItem.title.value
                        // The subtitle string is chosen by item type: Product gives the product
                        // subtitle and Subscription the subscription subtitle.
                        productSubtitle?.text = when (purchaseItem) {
                            is PurchaseBrandingDto.Product -> getString(R.string.sdk_pay_product_purchase_subtitle)
                            is PurchaseBrandingDto.Subscription -> getString(R.string.sdk_pay_subscription_purchase_subtitle)
                        }

                        // With no user the whole user block is hidden, and with a user it is shown
                        // even when avatarUrl is null.
                        if (user != null) {
                            userName?.text = user.name

                            val userAvatarUrl = user.avatarUrl
                            // With no avatar URL, nothing is loaded, so the avatar view keeps its
                            // current image.
                            if (userAvatarUrl != null) {
                                // The avatar is loaded without a corner radius, unlike the product
                                // image, with sdk_pay_no_user_avatar as its placeholder.
                                userAvatar?.let {
                                    ImageLoader.load(
                                        imageView = it,
                                        imageUrl = userAvatarUrl.value,
                                        placeholder = R.drawable.sdk_pay_no_user_avatar
                                    )
                                }
                            }

                            userInfo?.visibility = View.VISIBLE
                        } else {
                            userInfo?.visibility = View.GONE
                        }
                    }
                }
            }
    }
}
