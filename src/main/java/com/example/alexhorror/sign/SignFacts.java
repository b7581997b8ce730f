/*
 * Gathers fact sentences about one player in a fixed order: grounding-brief facts first, then,
 * when the player is in a server level, place and weather, nearby players, held and counted items,
 * ore mining, identity facts and remembered facts. Both package-level entry points feed the
 * private collect, which alone reads the world. The returned flag tells whether any identity
 * sentence was produced. Remembered facts do not affect that flag.
 */
package com.example.alexhorror.sign;

import com.example.alexhorror.TheOneWhoStayedController;
import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.integration.PaleDemonMemory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Builds the factual sentences, as one plain string each, that sign replies
 * are allowed to draw on: world state, inventory, nearby players, mining and
 * death stats, identity facts and remembered facts.
 */
final class SignFacts {
	// Any other player within this distance counts as company; if there is
	// none, a "no other players" fact is added instead.
	private static final double ALONE_RADIUS = 100.0D;

	// Other players within this distance are mentioned by name as nearby.
	private static final double NEARBY_RADIUS = 24.0D;

	/**
	 * Search reach around the player's bounds used by alexBehind.
	 */
	private static final double ALEX_BEHIND_RADIUS = 16.0D;

	/**
	 * 12000 ticks is ten minutes at twenty ticks per second, which matches the recent-death
	 * sentence.
	 */
	private static final int RECENT_DEATH_TICKS = 12000;

	private SignFacts() {
	}

	/**
	 * Sentences in the order they were collected, plus whether any identity sentence was among
	 * them.
	 */
	record Facts(List<String> lines, boolean identityEligible) {
	}

	static Facts collect(ServerPlayer player) {
		// No brief facts, and empty text is handed to PaleDemonMemory.
		return collect(player, List.of(), "");
	}

	static Facts collect(ServerPlayer player, SignGroundingBrief brief) {
		// A brief without a finalized turn passes empty text on to PaleDemonMemory.
		String said = brief.finalizedTurn() == null ? "" : brief.finalizedTurn().combinedText();
		return collect(player, brief.allowedFacts(), said);
	}

	private static Facts collect(ServerPlayer player, Collection<String> briefFacts, String said) {
		List<String> facts = new ArrayList<>();
		// Brief facts are stripped and null or blank ones are dropped, so "  it is night " becomes
		// "it is night". Duplicates of world facts are not removed.
		for (String fact : briefFacts) {
			if (fact != null && !fact.isBlank()) {
				facts.add(fact.strip());
			}
		}

		// Without a server level only the brief facts are returned, and identity is never
		// eligible.
		if (!(player.m_9236_() instanceof ServerLevel level)) {
			return new Facts(facts, false);
		}

		BlockPos pos = player.m_20183_();
		// Underscores become spaces, so dark_forest reads "dark forest". With no biome key the
		// text is empty and the sentence ends at "outside".
		String biome = level.m_204166_(pos).m_203543_()
			.map(key -> key.m_135782_().m_135815_().replace('_', ' '))
			.orElse("");
		boolean outside = level.m_45527_(pos.m_7494_());
		facts.add(outside ? "the player is outside" + (biome.isEmpty() ? "" : " in a " + biome) : "the player is underground");
		facts.add(level.m_46461_() ? "it is daytime" : "it is night");
		// Rain is mentioned only when the player is outside.
		if (level.m_46471_() && outside) {
			facts.add("it is raining");
		}
		if (alexBehind(level, player)) {
			facts.add("alex is standing right behind the player");
		}

		List<String> nearby = new ArrayList<>();
		boolean anyoneClose = false;
		// One pass sets the alone flag and gathers names. A player 50 blocks away only clears the
		// alone flag; one at 20 blocks is also named.
		for (ServerPlayer other : level.m_6907_()) {
			if (other == player || other.m_5833_()) {
				continue;
			}
			double distance = other.m_20270_(player);
			if (distance <= ALONE_RADIUS) {
				anyoneClose = true;
			}
			if (distance <= NEARBY_RADIUS) {
				nearby.add(Nicknames.nameFor(level.m_7654_(), other.m_20148_(), other.m_36316_().getName()));
			}
		}
		if (!anyoneClose) {
			facts.add("no other players are within " + (int) ALONE_RADIUS + " blocks");
		}
		for (String name : nearby) {
			facts.add("the player's friend " + name + " is nearby");
		}

		ItemStack held = player.m_21205_();
		if (!held.m_41619_()) {
			facts.add("the player is holding a " + held.m_41786_().getString().toLowerCase(Locale.ROOT));
		}
		// Map.of has no fixed iteration order, so these item sentences can come in a different
		// order between runs. Each item held in any amount gives one sentence, e.g. "the player
		// has 3 diamonds".
		for (Map.Entry<Item, String> notable : NOTABLE_ITEMS.entrySet()) {
			int count = player.m_150109_().m_18947_(notable.getKey());
			if (count > 0) {
				facts.add("the player has " + count + " " + notable.getValue());
			}
		}
		if (mined(player, Blocks.f_50089_, Blocks.f_152474_)) {
			facts.add("the player mined diamond ore themselves");
		}
		if (mined(player, Blocks.f_49996_, Blocks.f_152468_)) {
			facts.add("the player mined iron ore themselves");
		}

		// This is a new list, so the recent-death sentence can be added without touching the
		// controller's list.
		List<String> identity = new ArrayList<>(TheOneWhoStayedController.identityFacts(player));
		int deaths = player.m_8951_().m_13015_(Stats.f_12988_.m_12902_(Stats.f_12935_));
		int sinceDeath = player.m_8951_().m_13015_(Stats.f_12988_.m_12902_(Stats.f_12991_));
		// Requiring deaths > 0 keeps a player who never died from being reported. A since-death
		// count of 11999 qualifies; 12000 does not.
		if (deaths > 0 && sinceDeath < RECENT_DEATH_TICKS) {
			identity.add("the player died and came back less than 10 minutes ago");
		}
		facts.addAll(identity);
		facts.addAll(PaleDemonMemory.facts(player, said));
		// Eligibility depends only on the identity list, not on memory facts.
		return new Facts(facts, !identity.isEmpty());
	}

	private static final Map<Item, String> NOTABLE_ITEMS = Map.of(
		Items.f_42415_, "diamonds",
		Items.f_42416_, "iron ingots",
		Items.f_42417_, "gold ingots",
		Items.f_42616_, "emeralds",
		Items.f_42418_, "netherite ingots"
	);

	/**
	 * Returns true as soon as any listed block has a positive stat count; both callers pass two
	 * ore variants.
	 */
	private static boolean mined(ServerPlayer player, Block... ores) {
		for (Block ore : ores) {
			if (player.m_8951_().m_13015_(Stats.f_12949_.m_12902_(ore)) > 0) {
				return true;
			}
		}
		return false;
	}

	// True if a living Alex nearby is roughly opposite the player's look direction.
	private static boolean alexBehind(ServerLevel level, ServerPlayer player) {
		Vec3 look = player.m_20154_();
		for (AlexEntity alex : level.m_45976_(AlexEntity.class, player.m_20191_().m_82400_(ALEX_BEHIND_RADIUS))) {
			Vec3 toAlex = alex.m_20182_().m_82546_(player.m_20182_()).m_82541_();
			// The look vector dotted with the normalised direction to Alex falls below -0.3 when
			// Alex is more than about 107 degrees off the look direction; directly behind gives
			// -1.
			if (alex.m_6084_() && look.m_82526_(toAlex) < -0.3D) {
				return true;
			}
		}
		return false;
	}
}
